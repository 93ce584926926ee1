/*
 * Shows a venue's tables so one can be picked and opened, either as floor pages in a ViewPager or
 * as a ListView whose rows hold up to three tables each. asztalfeltolt loads every row of the
 * local SQLite table asztal into asztallistalap. asztalfeltoltemelet packs either the current
 * floor or the search hits into asztallist. statusfrissit copies each table's status and order id
 * onto those row slots and appends virtual tables. asztalstatus takes a JSON status document,
 * updates asztallistalap and virtualisok, and then calls statusfrissit, so the rows must be built
 * before statuses land on them. The chosen view and floor are written to the settings table, and
 * asztalbelep checks permission levels before starting FullscreenActivity for a table.
 */
package hu.ixsavan.fruitsysorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists are public fields: asztaladapter is handed asztallist and PageViewAdapter_asztal is
 * handed this activity.
 */
public class asztalvalaszt extends AppCompatActivity {

    /**
     * Helper obtained in onCreate; every query below opens its database through
     * getWritableDatabase.
     */
    public DB db;
    /**
     * Assigned at the end of onCreate so that the Runnable posted in onResume can pass this
     * activity to the pager adapter.
     */
    public asztalvalaszt mcontext;
    public LinearLayout kereses, menusor;
    public EditText keresesmezo;
    /**
     * Rows for the list view. Each asztaltype holds up to three table slots (asztalid1..3,
     * nev1..3, tipus1..3, asztalrendelesid1..3), and a null id marks an empty slot.
     */
    public ArrayList<asztaltype> asztallist = new ArrayList<asztaltype>();
    /**
     * One entry per row of asztal, rebuilt by asztalfeltolt; asztalstatus writes status and order
     * id into these entries.
     */
    public ArrayList<asztaltypealap> asztallistalap = new ArrayList<asztaltypealap>();
    /**
     * Tables reported by the status response with asztalid -1; they have no asztal row and keep id
     * -1 wherever they are placed.
     */
    public ArrayList<asztaltypealap> virtualisok = new ArrayList<asztaltypealap>();
    ListView asztallistview;
    RelativeLayout valoditerkep, asztalterkeplayout;
    /**
     * Distinct floor numbers from asztal in ascending order; emeletfeltolt guarantees at least one
     * entry, and pager page i shows floor emeletek.get(i).
     */
    public ArrayList<Integer> emeletek = new ArrayList<Integer>();
    /**
     * -1 means no floor chosen yet; asztalfeltoltemelet then falls back to the first floor in
     * emeletek.
     */
    Integer aktemelet = -1;
    double arany = 0;
    /**
     * Non-daemon timer that drives the clock line; it is cancelled in onDestroy.
     */
    Timer timer = new Timer(false);
    /**
     * Created lazily in onResume once the pager has a size and null until then, hence the null
     * checks before notifyDataSetChanged.
     */
    public PageViewAdapter_asztal pwa;
    public ViewPager pview;
    public asztaladapter asztallistadapter;
    /**
     * Saved layout params that tvisszaclick uses to restore the pager and menu bar after
     * keresesclick has collapsed them to zero height.
     */
    LinearLayout.LayoutParams pviewparams, menusorparams;
    public TextView tora, emeletnev;
    View kor1, kor2, kor3, kor4, kor5;
    /**
     * Drawable ids for the floor indicator circles, inactive and active.
     */
    int inaktivkor, aktivkor;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The window feature and flags must be set before setContentView or
            // requestWindowFeature throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
            setContentView(R.layout.activity_asztalvalaszt);
            final View decorView = getWindow().getDecorView();
            // Whenever the system bars come back (the fullscreen bit clears), the immersive sticky
            // flags are reapplied so the bars hide again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });

            db = DB.getInstance(this);

            asztallistview = (ListView) findViewById(R.id.asztallistview);

            tora = (TextView) findViewById(R.id.tora);
            emeletnev = (TextView) findViewById(R.id.emeletnev);
            valoditerkep = (RelativeLayout) findViewById(R.id.valoditerkep);

            // The five circles stand for floors 1 to 5; emeletfeltolt decides which are shown and
            // emeletstatuscheck highlights the current one.
            kor1 = findViewById(R.id.emelet1kor);
            kor2 = findViewById(R.id.emelet2kor);
            kor3 = findViewById(R.id.emelet3kor);
            kor4 = findViewById(R.id.emelet4kor);
            kor5 = findViewById(R.id.emelet5kor);

            inaktivkor = R.drawable.feherkarika;
            aktivkor = R.drawable.feherkarika_aktiv;

            keresesmezo = (EditText) findViewById(R.id.keresesmezo);
            // Every text change rebuilds the list in search mode (nezet 1) and reapplies statuses,
            // so a setText("") elsewhere also triggers a rebuild.
            keresesmezo.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    asztalfeltoltemelet(1);
                    statusfrissit();
                }

                public void afterTextChanged(Editable s) {

                }
            });

            menusor = (LinearLayout) findViewById(R.id.menusor);
            kereses = (LinearLayout) findViewById(R.id.kereses);
            asztalterkeplayout = (RelativeLayout) findViewById(R.id.asztalterkeplayout);

            // The adapter keeps this same asztallist instance, so the list is always cleared and
            // refilled in place and only notifyDataSetChanged is needed.
            asztallistadapter = new asztaladapter(this, asztallist);
            asztallistview.setAdapter(asztallistadapter);

            pview = (ViewPager) findViewById(R.id.viewpager);

            // Captured before any resize; onResume later replaces pviewparams with a fixed
            // measured height once the pager is laid out.
            pviewparams = (LinearLayout.LayoutParams) pview.getLayoutParams();
            menusorparams = (LinearLayout.LayoutParams) menusor.getLayoutParams();

            // The Handler is bound to the main thread, and the timer thread hands each tick to it
            // because views may only be changed on the UI thread.
            final Handler handler = new Handler();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            Calendar c = Calendar.getInstance();
                            // Time on the first line; the second line holds
                            // beallitasok.helyszinnev, then T followed by beallitasok.gepid, then
                            // beallitasok.usernev, separated by slashes.
                            tora.setText(df.format(c.getTime()) + "\n" + beallitasok.helyszinnev + " / T" + beallitasok.gepid.toString() + " / " + beallitasok.usernev);
                        }
                    });
                }
            };

            // The first run is immediate, then the task repeats every 1000 ms.
            timer.schedule(timerTask, 0, 1000);


            // Assigned last, so an exception earlier in onCreate leaves it null; that exception is
            // only logged.
            mcontext = this;
        } catch (Exception ex) {
            hiba(ex);
        }
    }


    /**
     * Parses a JSON object whose array asztalok carries items with asztalid, asztalrendelesid, nev
     * and an optional vankds. A listed table gets status 1, or 2 when vankds is present and not
     * "0". Items with a real id update the matching asztallistalap entry, and items with asztalid
     * -1 become virtual tables; only tables named in the response are touched. A parse error, such
     * as a missing key, stops processing at that item and skips the refresh below.
     */
    public void asztalstatus(String adatok) {
        try {
            // Virtual tables are rebuilt from scratch on every response.
            virtualisok.clear();
            JSONObject object = new JSONObject(adatok);
            JSONArray data = object.getJSONArray("asztalok");

            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);

                Long asztalid = c.getLong("asztalid");
                Long asztalrendelesid = c.getLong("asztalrendelesid");

                String asztalnev = c.getString("nev");

                if (asztalid != -1) {
                    Integer megvan = 0;

                    // Linear search that megvan stops at the first entry with the same id.
                    for (int x = 0; x < asztallistalap.size() && megvan == 0; x++) {
                        asztaltypealap aktasztal = asztallistalap.get(x);

                        if (aktasztal.asztalid.equals(asztalid)) {
                            aktasztal.status = 1;
                            if (c.has("vankds")) {
                                String vankds = c.getString("vankds");
                                if (!vankds.equals("0")) {
                                    aktasztal.status = 2;
                                }
                            }
                            aktasztal.asztalrendelesid = asztalrendelesid;
                            megvan = 1;
                        }
                    }
                } else {
                    // Example: {asztalid:-1, asztalrendelesid:7, nev:"Bar", vankds:"1"} becomes a
                    // virtual entry named Bar with order id 7 and status 2.
                    asztaltypealap ujvirtualisasztal = new asztaltypealap();
                    ujvirtualisasztal.status = 1;

                    if (c.has("vankds")) {
                        String vankds = c.getString("vankds");

                        if (!vankds.equals("0")) {
                            ujvirtualisasztal.status = 2;
                        }
                    }

                    ujvirtualisasztal.asztalrendelesid = asztalrendelesid;
                    ujvirtualisasztal.nev = asztalnev;
                    ujvirtualisasztal.asztalid = (long) -1;

                    virtualisok.add(ujvirtualisasztal);
                }
            }

            // Copies the new statuses into the asztallist rows and appends the virtual tables; the
            // pager, if already created, then redraws its floor pages.
            statusfrissit();

            if (pwa != null) {
                pwa.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Leaves search mode. It stores view 0 in settings, clears and unfocuses the search field,
     * collapses the search bar, brings back the menu bar and floor pager with their saved params,
     * and lists the current floor.
     */
    public void tvisszaclick(View v) {
        try {
            beallitasok.aktasztalnezet = 0;
            SQLiteDatabase db2 = db.getWritableDatabase();
            // Persisted so that onResume can restore the same view; UPDATE inserts nothing, so the
            // settings row with var aktasztalnezet must already exist.
            String sqll = "UPDATE settings SET value = '" + beallitasok.aktasztalnezet + "' WHERE var = 'aktasztalnezet'";
            db2.execSQL(sqll);

            // Clearing fires the TextWatcher, which first builds a search list;
            // asztalfeltoltemelet(0) below replaces it with the floor list.
            keresesmezo.setText("");

            if (keresesmezo.isFocused()) {
                keresesmezo.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keresesmezo.getWindowToken(), 0);
            }

            // Zero height plus INVISIBLE takes the search bar out of the layout space.
            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FullscreenActivity.dpToPx(0));
            kereses.setLayoutParams(param3);
            kereses.setVisibility(View.INVISIBLE);

            menusor.setLayoutParams(menusorparams);
            pview.setLayoutParams(pviewparams);
            menusor.setVisibility(View.VISIBLE);
            pview.setVisibility(View.VISIBLE);

            asztalfeltoltemelet(0);

            statusfrissit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Enters search mode. The pager and menu bar shrink to zero height with zero weight, the
     * search bar gets 60 dp of height and a 1 dp bottom margin, the keyboard is forced open and
     * all floors are listed. A null view comes from onResume, which calls this only when the
     * stored view is already 1, so persisting is skipped.
     */
    public void keresesclick(View v) {
        try {
            if (v != null) {
                beallitasok.aktasztalnezet = 1;
                SQLiteDatabase db2 = db.getWritableDatabase();
                String sqll = "UPDATE settings SET value = '" + beallitasok.aktasztalnezet + "' WHERE var = 'aktasztalnezet'";
                db2.execSQL(sqll);
            }

            keresesmezo.setText("");

            // Weight 0 keeps the parent LinearLayout from handing extra space back to the
            // collapsed view.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
            pview.setLayoutParams(param);

            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
            menusor.setLayoutParams(param2);
            menusor.setVisibility(View.INVISIBLE);
            pview.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FullscreenActivity.dpToPx(60));
            param3.bottomMargin = FullscreenActivity.dpToPx(1);
            kereses.setLayoutParams(param3);
            kereses.setVisibility(View.VISIBLE);

            keresesmezo.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(keresesmezo, InputMethodManager.SHOW_FORCED);

            asztalfeltoltemelet(1);

            statusfrissit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Asks for a virtual table name in a dialog and opens it through asztalbelep with id -1 and no
     * text view. The name can be confirmed with OK or with the keyboard's send action; an empty
     * name opens nothing.
     */
    public void addclick(View v) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Kérem adja meg az új virtuális asztal nevét!");

            final EditText input = new EditText(this);
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            // IME_ACTION_SEND makes the keyboard's action key reach the editor listener set below.
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Margins are in dp, converted by asztaladapter.dpToPx: 20 on the left and right, 10
            // on the top and bottom.
            lp.setMargins(asztaladapter.dpToPx(20), asztaladapter.dpToPx(10), asztaladapter.dpToPx(20), asztaladapter.dpToPx(10));
            input.setLayoutParams(lp);

            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    if (!input.getText().toString().equals("")) {
                        asztalbelep((long) -1, input.getText().toString(), null);
                    }
                }
            });
            builder.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });

            final AlertDialog dialog = builder.create();
            // The keyboard is shown as soon as the dialog window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Not cancelable, so the dialog closes only through OK, Mégsem or the send action.
            dialog.setCancelable(false);

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if ((actionId == EditorInfo.IME_ACTION_SEND)) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // The send action bypasses the OK button, so the dialog is dismissed here.
                        dialog.cancel();

                        if (!input.getText().toString().equals("")) {
                            asztalbelep((long) -1, input.getText().toString(), null);
                        }
                    }
                    // Returning false lets the default editor action handling run as well.
                    return handled;
                }
            });

            dialog.show();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Brings every slot in asztallist up to date from asztallistalap, then appends the virtual
     * tables whose name contains the search text, ignoring case. A virtual table takes the first
     * free slot of the last row, checked in the order 1, 2, 3; a new row is added when the last
     * row is full or the list is empty. Example: the last row holds two tables and there are two
     * virtual tables, so the first fills slot 3 and the second starts a new row in slot 1.
     */
    public void statusfrissit() {
        try {
            // Reset first so that slots whose table has no entry in asztallistalap end with status
            // 0 and no order id.
            for (int x = 0; x < asztallist.size(); x++) {
                asztaltype aktasztal = asztallist.get(x);
                aktasztal.tipus1 = 0;
                aktasztal.tipus2 = 0;
                aktasztal.tipus3 = 0;
                aktasztal.asztalrendelesid1 = null;
                aktasztal.asztalrendelesid2 = null;
                aktasztal.asztalrendelesid3 = null;
            }

            for (int i = 0; i < asztallistalap.size(); i++) {
                Integer megvan = 0;

                // The search for a base table stops at the first row that holds its id.
                for (int x = 0; x < asztallist.size() && megvan == 0; x++) {
                    asztaltype aktasztal = asztallist.get(x);
                    asztaltypealap alapasztal = asztallistalap.get(i);

                    if (aktasztal.asztalid1 != null && aktasztal.asztalid1.equals(alapasztal.asztalid)) {
                        aktasztal.tipus1 = alapasztal.status;
                        aktasztal.asztalrendelesid1 = alapasztal.asztalrendelesid;
                        megvan = 1;
                    }

                    if (aktasztal.asztalid2 != null && aktasztal.asztalid2.equals(alapasztal.asztalid)) {
                        aktasztal.tipus2 = alapasztal.status;
                        aktasztal.asztalrendelesid2 = alapasztal.asztalrendelesid;
                        megvan = 1;
                    }

                    if (aktasztal.asztalid3 != null && aktasztal.asztalid3.equals(alapasztal.asztalid)) {
                        aktasztal.tipus3 = alapasztal.status;
                        aktasztal.asztalrendelesid3 = alapasztal.asztalrendelesid;
                        megvan = 1;
                    }
                }
            }

            for (int i = 0; i < virtualisok.size(); i++) {
                // An empty search text is contained in every name, so with no search all virtual
                // tables are placed.
                if (keresesmezo.getText().equals("") || virtualisok.get(i).nev.toLowerCase().contains(keresesmezo.getText().toString().toLowerCase())) {
                    asztaltype aktasztal = null;

                    if (asztallist.size() > 0) {
                        aktasztal = asztallist.get(asztallist.size() - 1);
                    }

                    if (aktasztal != null && aktasztal.asztalid1 == null) {
                        aktasztal.asztalid1 = (long) -1;
                        aktasztal.asztalrendelesid1 = virtualisok.get(i).asztalrendelesid;
                        aktasztal.nev1 = virtualisok.get(i).nev;
                        aktasztal.tipus1 = virtualisok.get(i).status;
                    } else {
                        if (aktasztal != null && aktasztal.asztalid2 == null) {
                            aktasztal.asztalid2 = (long) -1;
                            aktasztal.asztalrendelesid2 = virtualisok.get(i).asztalrendelesid;
                            aktasztal.nev2 = virtualisok.get(i).nev;
                            aktasztal.tipus2 = virtualisok.get(i).status;
                        } else {
                            if (aktasztal != null && aktasztal.asztalid3 == null) {
                                aktasztal.asztalid3 = (long) -1;
                                aktasztal.asztalrendelesid3 = virtualisok.get(i).asztalrendelesid;
                                aktasztal.nev3 = virtualisok.get(i).nev;
                                aktasztal.tipus3 = virtualisok.get(i).status;
                            } else {
                                aktasztal = new asztaltype();
                                aktasztal.asztalid1 = (long) -1;
                                aktasztal.asztalrendelesid1 = virtualisok.get(i).asztalrendelesid;
                                aktasztal.nev1 = virtualisok.get(i).nev;
                                aktasztal.tipus1 = virtualisok.get(i).status;

                                asztallist.add(aktasztal);
                            }
                        }
                    }
                }
            }

            asztallistadapter.notifyDataSetChanged();
        } catch (Exception ex) {
            hiba(ex);
        }
    }


    /**
     * API levels 12 to 18 take the first branch; 19 and up get the immersive sticky flags that
     * keep the status and navigation bars hidden; 11 and below are left unchanged.
     */
    public void FullScreencall() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, since dialogs and the keyboard can bring the system
        // bars back.
        FullScreencall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the clock ticks so the timer thread no longer posts updates to this activity's
        // views.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        FullScreencall();

        aktemelet = beallitasok.aktemelet;

        // Fires the TextWatcher; asztalfeltolt below rebuilds the list again for whichever mode is
        // visible.
        keresesmezo.setText("");
        emeletfeltolt();
        asztalfeltolt();

        if (kereses.getVisibility() == View.VISIBLE) {
            // Delayed 100 ms so that focus and the keyboard are requested after the resumed window
            // is in place.
            keresesmezo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keresesmezo.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(keresesmezo, 0);
                }
            }, 100);
        }

        // After 200 ms, switches to search mode if that was the saved view and the search bar is
        // still hidden; the null view skips rewriting the setting.
        keresesmezo.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beallitasok.aktasztalnezet == 1 && kereses.getVisibility() == View.INVISIBLE) {
                    keresesclick(null);
                }
            }
        }, 200);

        // post runs after the pager is laid out, so getWidth and getHeight return real sizes for
        // the adapter.
        pview.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is created once per activity instance, and later resumes reuse it.
                if (pwa == null) {
                    pwa = new PageViewAdapter_asztal(mcontext, pview.getWidth(), pview.getHeight());
                    pview.setAdapter(pwa);

                    // Locks the pager to its measured height with weight 0; tvisszaclick restores
                    // these params after search mode.
                    pviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pview.getHeight(), 0);
                    pview.setLayoutParams(pviewparams);
                }

                // Selects the page whose floor equals aktemelet; if none matches, the pager stays
                // on its current page.
                for (int i = 0; i < emeletek.size(); i++) {
                    if (aktemelet.equals(emeletek.get(i))) {
                        pview.setCurrentItem(i);
                    }
                }

                emeletstatuscheck();

                pview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The page index maps straight into emeletek; the floor is kept in memory
                        // and in settings, and then the indicator and list follow it.
                        aktemelet = emeletek.get(i);

                        beallitasok.aktemelet = aktemelet;
                        SQLiteDatabase db2 = db.getWritableDatabase();
                        String sqll = "UPDATE settings SET value = '" + beallitasok.aktemelet + "' WHERE var = 'aktemelet'";
                        db2.execSQL(sqll);

                        emeletstatuscheck();
                        asztalfeltoltemelet(0);
                        statusfrissit();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
            }
        });
    }

    /**
     * Highlights the current floor's circle and sets the floor label. A circle's tag is non-null
     * only while that circle is active, so its background changes only when its state flips. A
     * floor outside 1 to 5, including -1, leaves every circle inactive and the label unchanged.
     */
    public void emeletstatuscheck() {
        try {
            if (aktemelet == 1 && kor1.getTag() == null) {
                kor1.setBackgroundResource(aktivkor);
                kor1.setTag(1);

                emeletnev.setText("Földszint");
            }

            if (aktemelet != 1 && kor1.getTag() != null) {
                kor1.setBackgroundResource(inaktivkor);
                kor1.setTag(null);
            }

            if (aktemelet == 2 && kor2.getTag() == null) {
                kor2.setBackgroundResource(aktivkor);
                kor2.setTag(1);

                emeletnev.setText("I. emelet");
            }

            if (aktemelet != 2 && kor2.getTag() != null) {
                kor2.setBackgroundResource(inaktivkor);
                kor2.setTag(null);
            }

            if (aktemelet == 3 && kor3.getTag() == null) {
                kor3.setBackgroundResource(aktivkor);
                kor3.setTag(1);

                emeletnev.setText("II. emelet");
            }

            if (aktemelet != 3 && kor3.getTag() != null) {
                kor3.setBackgroundResource(inaktivkor);
                kor3.setTag(null);
            }

            if (aktemelet == 4 && kor4.getTag() == null) {
                kor4.setBackgroundResource(aktivkor);
                kor4.setTag(1);

                emeletnev.setText("III. emelet");
            }

            if (aktemelet != 4 && kor4.getTag() != null) {
                kor4.setBackgroundResource(inaktivkor);
                kor4.setTag(null);
            }

            if (aktemelet == 5 && kor5.getTag() == null) {
                kor5.setBackgroundResource(aktivkor);
                kor5.setTag(1);

                emeletnev.setText("Kert");
            }

            if (aktemelet != 5 && kor5.getTag() != null) {
                kor5.setBackgroundResource(inaktivkor);
                kor5.setTag(null);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Hides the keyboard if a view has focus, then closes this activity.
     */
    public void loginscreen(View v) {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {  // ha van billentyűzet
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            finish();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void asztalbelep(Long asztalid, String asztalnev, final FruitTextView akttextview) {
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();

            String jogszintek = "";

            // If several rows share the id, the loop below keeps the last one; with no row,
            // jogszintek stays empty and the checks are skipped.
            String sqll = "select IFNULL(jogszintek, '') as jogszintek from asztal WHERE asztalid = '" + asztalid + "'";
            Cursor cur2 = db.rawQuery(sqll, null);
            cur2.moveToFirst();

            int vanfizettetesjog = 1;

            for (int x = 0; x < cur2.getCount(); x++) {
                jogszintek = cur2.getString(cur2.getColumnIndex("jogszintek"));
                cur2.moveToNext();
            }
            cur2.close();

            if (!jogszintek.equals("")) {
                String[] jogszintsorok = jogszintek.split("\\n");

                if (jogszintsorok.length > 0) {
                    String[] elsosor = jogszintsorok[0].split(",");

                    for (int i = 0; i < elsosor.length; i++) {
                        if (elsosor[i].equals(beallitasok.jog_szint_id.toString())) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage("Nincs jogosultsága!").setTitle("Figyelem!");
                            builder.setPositiveButton("Ok", null);

                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();
                            // A blocked entry returns before the keyboard is hidden and before any
                            // activity starts.
                            return;
                        }
                    }
                }

                if (jogszintsorok.length > 1) {
                    String[] masodiksor = jogszintsorok[1].split(",");

                    Integer megvan = 0;

                    for (int i = 0; i < masodiksor.length && megvan == 0; i++) {
                        if (masodiksor[i].equals(beallitasok.jog_szint_id.toString())) {
                            megvan = 1;
                        }
                    }

                    if (megvan == 0) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Nincs jogosultsága!").setTitle("Figyelem!");
                        builder.setPositiveButton("Ok", null);

                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }

                if (jogszintsorok.length > 2) {
                    String[] harmadiksor = jogszintsorok[2].split(",");

                    Integer megvan = 0;

                    for (int i = 0; i < harmadiksor.length && megvan == 0; i++) {
                        if (harmadiksor[i].equals(beallitasok.jog_szint_id.toString())) {
                            megvan = 1;
                        }
                    }

                    if (megvan == 0) {
                        vanfizettetesjog = 0;
                    }
                }
            }

            // Flags in beallitasok.jogok can also clear vanfizettetesjog: a '0' at index 0, or a
            // '0' at index 51 when the string is longer than 52 characters.
            if (!beallitasok.jogok.equals("")) {
                if (beallitasok.jogok.charAt(0) == '0') {
                    vanfizettetesjog = 0;
                }

                if (beallitasok.jogok.length() > 51 + 1 && beallitasok.jogok.charAt(51) == '0') {
                    vanfizettetesjog = 0;
                }
            }

            View view = this.getCurrentFocus();
            if (view != null) {  // ha van billentyűzet
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The bundle carries the values for FullscreenActivity; a virtual table arrives with
            // id -1 and the name that was typed for it.
            Intent intent = new Intent(this, FullscreenActivity.class);
            Bundle b = new Bundle();
            b.putLong("asztalid", asztalid);
            b.putInt("vanfizettetesjog", vanfizettetesjog);
            b.putString("asztalnev", asztalnev);
            intent.putExtras(b);

            startActivity(intent);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Loads the distinct floor numbers in ascending order and sets up the indicator. The circles
     * and label appear only when there are at least two floors, and only floors 1 to 5 have a
     * circle. An empty asztal table yields the single floor 1.
     */
    public void emeletfeltolt() {
        try {
            emeletek.clear();
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll = "select distinct(emelet) as emelet from asztal order by emelet";
            Cursor cur2 = db.rawQuery(sqll, null);
            cur2.moveToFirst();

            for (int x = 0; x < cur2.getCount(); x++) {
                emeletek.add(cur2.getInt(cur2.getColumnIndex("emelet")));
                cur2.moveToNext();
            }
            cur2.close();

            if (emeletek.size() == 0) {
                emeletek.add(1);
            }

            this.kor1.setVisibility(View.GONE);
            this.kor2.setVisibility(View.GONE);
            this.kor3.setVisibility(View.GONE);
            this.kor4.setVisibility(View.GONE);
            this.kor5.setVisibility(View.GONE);


            this.emeletnev.setVisibility(View.INVISIBLE);

            if (emeletek.size() > 1) {
                this.emeletnev.setVisibility(View.VISIBLE);

                for (int i = 0; i < emeletek.size(); i++) {
                    // emeletek.get(i) unboxes here, so this is a numeric comparison.
                    if (emeletek.get(i) == 1) {
                        this.kor1.setVisibility(View.VISIBLE);
                    }

                    if (emeletek.get(i) == 2) {
                        this.kor2.setVisibility(View.VISIBLE);
                    }

                    if (emeletek.get(i) == 3) {
                        this.kor3.setVisibility(View.VISIBLE);
                    }

                    if (emeletek.get(i) == 4) {
                        this.kor4.setVisibility(View.VISIBLE);
                    }

                    if (emeletek.get(i) == 5) {
                        this.kor5.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Rebuilds asztallist packed three tables per row. nezet 0 lists the current floor only. Any
     * other value lists all floors, filtered by the search text. Example: 7 tables give rows of 3,
     * 3 and 1, with the last row's slots 2 and 3 left null.
     */
    public void asztalfeltoltemelet(int nezet) {
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();
            asztallist.clear();

            String sqll = "";
            String[] szuroparam = null;
            if (nezet == 0) {
                // When aktemelet is -1 the first floor is used, which relies on emeletfeltolt
                // having filled emeletek.
                sqll = "SELECT asztalid, IFNULL(nev, '') as nev, emelet, posx -5 as posx , posy - 68 as posy, meretx, meretz, emelet, alakzat FROM asztal WHERE emelet = '" + (aktemelet == -1 ? emeletek.get(0) : aktemelet) + "' ORDER BY IFNULL(nev, '')";
            } else {
                String nevszuro = "";
                if (!keresesmezo.getText().equals("")) {
                    nevszuro = " WHERE asztalleiras like ? ";
                    // The name filter matches asztalleiras against the accent-stripped, lowercased
                    // search text wrapped in % wildcards, passed as a bound parameter.
                    szuroparam = new String[]{"%" + beallitasok.ekezettorles(keresesmezo.getText().toString()).toLowerCase() + "%"};
                }
                sqll = "SELECT asztalid, IFNULL(nev, '') as nev, emelet, posx -5 as posx , posy - 68 as posy, meretx, meretz, emelet, alakzat FROM asztal " + nevszuro + " ORDER BY IFNULL(nev, '')";
            }

            Cursor cur = db.rawQuery(sqll, szuroparam);
            // i is the slot number (1 to 3) for the next table: 1 starts a new asztaltype, 2 and 3
            // fill the last one, and after 3 it wraps back to 1.
            int i = 1;
            cur.moveToFirst();

            for (int x = 0; x < cur.getCount(); x++) {
                if (i == 1) {
                    asztaltype ujasztal = new asztaltype();
                    ujasztal.nev1 = cur.getString(cur.getColumnIndex("nev"));
                    ujasztal.asztalid1 = cur.getLong(cur.getColumnIndex("asztalid"));
                    asztallist.add(ujasztal);
                } else {
                    if (i == 2) {
                        asztaltype ujasztal = asztallist.get(asztallist.size() - 1);
                        ujasztal.nev2 = cur.getString(cur.getColumnIndex("nev"));
                        ujasztal.asztalid2 = cur.getLong(cur.getColumnIndex("asztalid"));
                    } else {
                        if (i == 3) {
                            asztaltype ujasztal = asztallist.get(asztallist.size() - 1);
                            ujasztal.nev3 = cur.getString(cur.getColumnIndex("nev"));
                            ujasztal.asztalid3 = cur.getLong(cur.getColumnIndex("asztalid"));
                        }
                    }
                }
                cur.moveToNext();
                i++;

                if (i == 4) {
                    i = 1;
                }
            }
            cur.close();
            asztallistadapter.notifyDataSetChanged();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Reloads every table into asztallistalap with its position, size, floor and shape, refreshes
     * the pager, rebuilds the list for the visible mode, and starts the status request. The query
     * shifts positions: a stored posx of 105 is read as 100, and a stored posy of 168 as 100.
     */
    public void asztalfeltolt() {
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();
            asztallistalap.clear();

            String sqll = "";
            sqll = "SELECT asztalid, IFNULL(nev, '') as nev, emelet, posx -5 as posx , posy - 68 as posy, meretx, meretz, emelet, alakzat FROM asztal ORDER BY IFNULL(nev, '')";

            Cursor cur = db.rawQuery(sqll, null);

            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                asztaltypealap ujasztal = new asztaltypealap();
                ujasztal.asztalid = cur.getLong(cur.getColumnIndex("asztalid"));
                ujasztal.posx = cur.getInt(cur.getColumnIndex("posx"));
                ujasztal.posy = cur.getInt(cur.getColumnIndex("posy"));
                ujasztal.nev = cur.getString(cur.getColumnIndex("nev"));
                ujasztal.meretx = cur.getInt(cur.getColumnIndex("meretx"));
                ujasztal.meretz = cur.getInt(cur.getColumnIndex("meretz"));
                ujasztal.emelet = cur.getInt(cur.getColumnIndex("emelet"));
                ujasztal.alakzat = cur.getInt(cur.getColumnIndex("alakzat"));
                asztallistalap.add(ujasztal);

                cur.moveToNext();
            }
            cur.close();

            if (pwa != null) {
                pwa.notifyDataSetChanged();
            }

            // A hidden search bar means floor view (nezet 0); otherwise the search view (nezet 1)
            // is rebuilt.
            if (kereses.getVisibility() == View.INVISIBLE) {
                asztalfeltoltemelet(0);
            } else {
                asztalfeltoltemelet(1);
            }

            // web is given this activity and mode 2; the URL is built from beallitasok.serverip
            // with port 4546 and the path /asztalstatus/.
            web keres = new web(this, 2);
            String url = "http://" + beallitasok.serverip + ":4546/asztalstatus/";
            keres.execute(url);

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Most methods here send their exceptions only to this log, so the user sees nothing;
     * String.valueOf turns a null message into the text null.
     */
    public void hiba(Exception ex) {
        Log.d("AsztalActivity", String.valueOf(ex.getMessage()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
