/*
 * Screen where the user picks counts for a product's selectable items and types a free-text note,
 * then returns them to the caller. The product data, the id lists and, optionally, a previously
 * chosen item arrive as Intent extras. modosfeltolt then loads grouped items and product-only
 * items from SQLite into modoslist and restores earlier counts. modosadapter edits the counts in
 * place and calls modcsoportcheck, which enables the save button only when every group's total is
 * within its limits. modment returns the list with RESULT_OK, while visszaclick returns
 * RESULT_CANCELED. A Timer updates the clock and location label every second.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class modositok extends AppCompatActivity {

    public BounceListView modosView;
    public modosadapter modosadapter;
    /**
     * Copied from the extras and sent back unchanged by modment. Any value other than -1 makes
     * onCreate read a previous item from the extras.
     */
    public int index;
    public ArrayList<modositotype> modoslist = new ArrayList<modositotype>();
    /**
     * Each grouped row's modcsoportszam is an index into this list, so its order must not change
     * after modosfeltolt fills it.
     */
    public ArrayList<modositocsoporttype> modcsopslist = new ArrayList<modositocsoporttype>();
    public DB db;
    public TextView tmodment;
    public TextView tora;
    public EditText megjegyzesmezo;
    /**
     * Comma-separated id lists from the extras. They are inserted as is into the IN (...) clauses
     * in modosfeltolt, and null or empty skips that query.
     */
    public String termek_mod_kot;
    public String termek_mod;
    public Long termekid;
    public Long termekkiszerelesid;
    public String nev;
    public double ar;
    public int vankore;
    /**
     * The earlier selection whose counts modosfeltolt restores. It stays null when index is -1 or
     * no extras arrived.
     */
    public felutestype item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_modositok2);

        final View decorView = getWindow().getDecorView();
        // Whenever the system bars become visible again, this re-applies the immersive flags so
        // the screen returns to fullscreen.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        megjegyzesmezo = (EditText) findViewById(R.id.megjegyzesmezo);

        Bundle b = getIntent().getExtras();

        if (b != null) {

            // Bundle getters return 0 for missing numeric keys, so a missing termekid or index
            // reads as 0, not null.
            termekid = b.getLong("termekid");
            vankore = b.getInt("vankore");
            termekkiszerelesid = b.getLong("termekkiszerelesid");
            nev = b.getString("nev");
            ar = b.getDouble("ar");
            termek_mod = b.getString("termek_mod");
            termek_mod_kot = b.getString("termek_mod_kot");
            index = b.getInt("index");

            if (index != -1) {
                item = (felutestype) b.getSerializable("item");

                if (item.extra_modos != null) {
                    // Prefills the note field with the earlier note, so saving without edits keeps
                    // it.
                    megjegyzesmezo.setText(item.extra_modos);
                }
            }
        }

        db = DB.getInstance(this);

        modosView = (BounceListView) findViewById(R.id.modositokview);
        tmodment = (TextView) findViewById(R.id.tmodment);
        tora = (TextView) findViewById(R.id.tora);

        // The adapter receives this same list object, so the clear() and add() calls in
        // modosfeltolt are visible to it after notifyDataSetChanged.
        modosadapter = new modosadapter(modositok.this, modoslist);
        modosView.setAdapter(modosadapter);

        // The Handler is created on the main thread. The TimerTask runs on the Timer's own thread
        // and posts the text change back here, because views may only be touched on the main
        // thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Calendar c = Calendar.getInstance();
                        tora.setText(df.format(c.getTime()) + "\n" + beallitasok.helyszinnev + " / T" + beallitasok.gepid.toString() + " / " + beallitasok.usernev);
                    }
                });
            }
        };
        // Runs immediately, then every 1000 ms, until onDestroy cancels the timer.
        timer.schedule(doAsynchronousTask, 0, 1000);

        // Called last, because it needs modosadapter and tmodment to exist: it notifies the
        // adapter and then calls modcsoportcheck.
        modosfeltolt();
    }

    /**
     * A non-daemon Timer thread. It keeps running until timer.cancel() in onDestroy.
     */
    Timer timer = new Timer(false);
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Hides the soft keyboard if a view has focus, then finishes with RESULT_CANCELED and an empty
     * Intent, so no counts or note are returned.
     */
    public void visszaclick(View v) {
        try {

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Returns the edited list, the note and the product fields read in onCreate with RESULT_OK.
     * tmodment is disabled by modcsoportcheck while any group is out of range.
     */
    public void modment(View v) {
        try {

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            Intent resultIntent = new Intent();

            Bundle b = new Bundle();
            // The whole list is sent, including rows whose count is still 0.
            b.putSerializable("modoslist", modoslist);
            b.putString("extra", megjegyzesmezo.getText().toString());

            b.putLong("termekid", termekid);
            b.putInt("vankore", vankore);
            b.putLong("termekkiszerelesid", termekkiszerelesid);
            b.putString("nev", nev);
            b.putDouble("ar", ar);
            // The index is echoed back so the caller can tell which of its entries this result
            // belongs to.
            b.putInt("index", index);


            resultIntent.putExtras(b);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Walks every grouped row, sums the counts of all rows sharing its modcsoportszam, and
     * disables tmodment if any group's total falls outside mindarab..maxdarab. Rows with an empty
     * name or no group index are skipped.
     */
    public void modcsoportcheck() {
        try {

            boolean nemjo = false;
            // Stops as soon as one group fails, since a single failure is enough to disable the
            // button.
            for (int i = 0; i < modoslist.size() && nemjo == false; i++) {
                modositotype item = modoslist.get(i);

                //ha van csoport név ÉS van hozzá tartozó modcsoport
                if (!item.modosito_csoport_nev.equals("") && item.modcsoportszam != null) {

                    int maxdarab = modcsopslist.get(item.modcsoportszam).maxdarab;
                    int mindarab = modcsopslist.get(item.modcsoportszam).mindarab;

                    // A maximum of 0 means the group has no upper limit.
                    if (maxdarab == 0) {
                        maxdarab = 99999999;
                    }

                    int darab = 0;

                    // As in getView, this relies on all grouped rows coming before the ungrouped
                    // rows, which have a null modcsoportszam.
                    for (int j = 0; j < modoslist.size() && modoslist.get(j).modcsoportszam != null; j++) {
                        if (modoslist.get(j).modcsoportszam.equals(item.modcsoportszam)) {
                            darab = darab + modoslist.get(j).darab;
                        }
                    }

                    // Example: mindarab 2 and maxdarab 0 with a total of 1 gives 1 < 2, so the
                    // group fails and the button is disabled. With a total of 5 it passes.
                    if (darab < mindarab || darab > maxdarab) {
                        nemjo = true;
                    }
                }
            }

            if (nemjo == true) {
                tmodment.setEnabled(false);
            } else {
                tmodment.setEnabled(true);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Rebuilds both lists from the database. It first adds each group and its items in group
     * order, then appends the product-only items, and finally copies counts over from item. Any
     * exception is only logged through hiba, which can leave the lists partly filled.
     */
    public void modosfeltolt() {
        try {
            // termék összes módosítójának lekérdezése

            SQLiteDatabase db = this.db.getWritableDatabase();

            // Both lists are emptied so that a repeated call does not duplicate rows or shift
            // group indexes.
            modoslist.clear();
            modcsopslist.clear();


            String sqll;
            Cursor cur;

            //ha nem null az termek_mod_kot mező, vagyis külön rendelhető a módositó termékhez
            if (!(termek_mod_kot == null || termek_mod_kot.equals(""))) {

                // külön rendelhető módosítók lekérdezése
                sqll = "SELECT modcsoportid, modcsoportnev, mindarab, maxdarab FROM modcsoport WHERE modcsoportid IN (" + termek_mod_kot + ") ORDER BY IFNULL(mindarab, 0) DESC, modcsoportnev";

                // Groups with a higher mindarab come first (null counts as 0), with ties broken by
                // name. This order sets both the display order and each group's index in
                // modcsopslist.
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                // Steps through the cursor by count and moveToNext instead of checking
                // moveToNext's return value.
                for (int x = 0; x < cur.getCount(); x++) {
                    modositocsoporttype ujcsoport = new modositocsoporttype();

                    ujcsoport.modcsoportid = cur.getLong(cur.getColumnIndex("modcsoportid"));
                    ujcsoport.modcsoportnev = cur.getString(cur.getColumnIndex("modcsoportnev"));
                    ujcsoport.mindarab = cur.getInt(cur.getColumnIndex("mindarab"));
                    ujcsoport.maxdarab = cur.getInt(cur.getColumnIndex("maxdarab"));

                    // hozzáadjuk egy listához
                    modcsopslist.add(ujcsoport);


                    //lépünk eggyel
                    cur.moveToNext();
                }

                cur.close();

                //végigmegyünk a módosítók csoportjai közt
                for (int i = 0; i < modcsopslist.size(); i++) {


                    //lekérdezünk mindet a listába

                    sqll = "select modositok.* from modcsoport_modositok JOIN modositok ON modositok_id = modositoid WHERE modcsoport_id = " + modcsopslist.get(i).modcsoportid + " ORDER BY lower(modosito_nev)";
                    // Fetches the members of group i through the join table, ordered by name
                    // regardless of case.
                    cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();
                    for (int x = 0; x < cur.getCount(); x++) {
                        modositotype ujmodos = new modositotype();

                        // Stores the group's position in modcsopslist, not its database id.
                        // getView and modcsoportcheck use it to look up the limits.
                        ujmodos.modcsoportszam = i;

                        //ha első elemről van szó
                        if (x == 0) {
                            // csak a csoport első eleme kapja meg a csoport nevét
                            ujmodos.modosito_csoport_nev = modcsopslist.get(i).modcsoportnev;

                            //ha van beállítva min vagy max
                            if (modcsopslist.get(i).mindarab != 0 || modcsopslist.get(i).maxdarab != 0) {
                                //sorvégéhez adunk egyet
                                ujmodos.modosito_csoport_nev = ujmodos.modosito_csoport_nev + "\n";

                                //felirat min ha kell
                                if (modcsopslist.get(i).mindarab != 0) {
                                    // Example: a group named X with mindarab 1 and maxdarab 0 gets
                                    // the header "X\nMin: 1 ". With maxdarab 3 as well, the header
                                    // is "X\nMin: 1 Max: 3 ".
                                    ujmodos.modosito_csoport_nev = ujmodos.modosito_csoport_nev + "Min: " + modcsopslist.get(i).mindarab + " ";
                                }
                                //felirat max ha kell
                                if (modcsopslist.get(i).maxdarab != 0) {
                                    ujmodos.modosito_csoport_nev = ujmodos.modosito_csoport_nev + "Max: " + modcsopslist.get(i).maxdarab + " ";
                                }
                            }
                        } else {
                            // An empty name marks a row that is not the group's first, so no
                            // header is shown and the limit checks skip it.
                            ujmodos.modosito_csoport_nev = "";
                        }

                        // egyéb adatok
                        ujmodos.modcsoportid = modcsopslist.get(i).modcsoportid;
                        ujmodos.modosito_nev = cur.getString(cur.getColumnIndex("modosito_nev"));
                        ujmodos.modositoid = cur.getLong(cur.getColumnIndex("modositoid"));
                        ujmodos.felar = cur.getDouble(cur.getColumnIndex("felar"));
                        // vonal keeps its default of 0 unless the row is the group's last, where
                        // it becomes 1 and the separator shows.
                        ujmodos.darab = 0;

                        //ha utolsó elemről van szó
                        if (x == cur.getCount() - 1) {
                            //kelleni fog vonal hozzá adása
                            ujmodos.vonal = 1;
                        }

                        // hozzáadjuk egy listához
                        modoslist.add(ujmodos);

                        //lépünk eggyel
                        cur.moveToNext();
                    }

                    cur.close();
                }
            }


            // eddig külön rendelhető módosítók készen vannak

            //ha nem null az termek_mod mező, vagyis ehhez az egy termékhez vannak rendelve
            if (!(termek_mod == null || termek_mod.equals(""))) {

                // termékhez rendelt módosítók lekérdezése
                sqll = "SELECT modositoid, modosito_nev, felar FROM modositok WHERE modositoid IN (" + termek_mod + ") ORDER BY modosito_nev";

                // Product-only items come after all grouped rows. Both modcsoportid and
                // modcsoportszam stay null, which the restore step below and the group loops
                // depend on.
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                for (int x = 0; x < cur.getCount(); x++) {


                    modositotype ujmodos = new modositotype();

                    // The "-" name puts these rows in the grey branch of getView. Their null
                    // modcsoportszam keeps them out of modcsoportcheck.
                    ujmodos.modosito_csoport_nev = "-";
                    ujmodos.modosito_nev = cur.getString(cur.getColumnIndex("modosito_nev"));
                    ujmodos.modositoid = cur.getLong(cur.getColumnIndex("modositoid"));
                    ujmodos.felar = cur.getDouble(cur.getColumnIndex("felar"));
                    ujmodos.darab = 0;

                    // hozzáadjuk egy listához
                    modoslist.add(ujmodos);

                    //lépünk eggyel
                    cur.moveToNext();
                }

                cur.close();
            }

            // a korábban kiválasztott darabszámok visszaállítása

            if (item != null) {

                // For every earlier row, searches the new list for its match and copies the count.
                // Ungrouped rows match on modositoid alone, and grouped rows match on both
                // modositoid and modcsoportid. A row grouped on one side but not the other is
                // never matched.
                for (int i = 0; i < item.modosok.size(); i++) {
                    for (int j = 0; j < modoslist.size(); j++) {

                        modositotype ujitem = modoslist.get(j);
                        modositotype regiitem = item.modosok.get(i);

                        //ha nem tartozik csoporthoz egyik sem
                        if (ujitem.modcsoportid == null && regiitem.modcsoportid == null) {

                            //ha megegyezik akkor hozzáadjuk
                            if (ujitem.modositoid.equals(regiitem.modositoid)) {
                                ujitem.darab = regiitem.darab;
                            }
                        } else {

                            //ha tartozik mindkettő csoporthoz
                            if (ujitem.modcsoportid != null && regiitem.modcsoportid != null) {
                                //ha megegyezik a modosito és a csoport is, akkor hozzáadjuk
                                if (ujitem.modositoid.equals(regiitem.modositoid) && ujitem.modcsoportid.equals(regiitem.modcsoportid)) {
                                    ujitem.darab = regiitem.darab;
                                }
                            }
                        }
                    }
                }
            }

            // Redraws the list with the loaded and restored counts, then sets the save button
            // state for them.
            modosadapter.notifyDataSetChanged();
            modcsoportcheck();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Reapplies fullscreen each time the window's focus changes, since dialogs or the keyboard
        // can bring the system bars back.
        FullScreencall();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the clock timer, so it no longer posts updates to a finished activity.
        timer.cancel();
    }

    @Override
    public void onResume() {

        super.onResume();

        FullScreencall();

        try {
            // With no rows to pick from, only the note matters, so focus moves to the note and the
            // keyboard opens. Otherwise the note field is left unselected.
            if (modoslist.size() == 0) {

                // Runs 100 ms later on the main thread, after onResume has returned.
                megjegyzesmezo.postDelayed(new Runnable() {
                    public void run() {
                        megjegyzesmezo.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(megjegyzesmezo, 0);
                    }
                }, 100);
            } else {

                megjegyzesmezo.setSelected(false);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void FullScreencall() {
        // API levels 12 to 18 only pass View.GONE as the visibility value. From API 19 on, the
        // immersive sticky flags hide both the status bar and the navigation bar.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void hiba(Exception ex) {
        // Only logs the exception message, with String.valueOf turning a null message into "null".
        // The action that failed is otherwise dropped silently.
        Log.d("Modositok", String.valueOf(ex.getMessage()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
