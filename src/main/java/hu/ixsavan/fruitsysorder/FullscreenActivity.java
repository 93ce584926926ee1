/*
 * Shows one table's order screen and keeps its order lines in felutlist, a list shared by the
 * three adapters of the pager. Product buttons come from the local SQLite tables and are laid out
 * three to a row in termeklista. termekekfeltolt picks what the grid shows: the chosen sub-menu
 * while a menu is being built, otherwise the search results, otherwise a category. New lines come
 * from the modositok screen through onActivityResult, or from building a menu through menufeltolt,
 * menucheck and menuvege. Requests to the server share the fields from asztaladatok and go out
 * through web with a numeric mode, and the answers come back through public methods such as
 * eddigiadatok, stornovalasz and semmisemok. eddigilekeres runs on create and again after payment,
 * so the sent lines are reloaded from the server each time.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The order screen of one table: categories and products on top, the order lines on three pager
 * pages (lines, courses, guests) below. Started by asztalvalaszt with asztalid (-1 for a virtual
 * table), asztalnev and vanfizettetesjog.
 */
public class FullscreenActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell the modifier screen apart from the payment
     * screen.
     */
    static final int MODOSITOK = 1;
    static final int FIZETES = 2;
    /**
     * A shared SELECT prefix that ends in WHERE, so each caller appends its own condition. The
     * IFNULL calls turn missing modifier-group strings into "" instead of null, for gombhozzaad
     * and modositokclick.
     */
    static final String TERMEKMEZOK = "SELECT termekkiszerelesid, termekid, nev, szin, ar, vankore, IFNULL(termek_mod, '') AS termek_mod, IFNULL(termek_mod_kot, '') AS termek_mod_kot, menu_id FROM termek WHERE ";

    public DB db;
    /**
     * -1 means no sub-category is open. Any other value is a kategoriaid that termekekfeltolt
     * shows ahead of the selected top-level category, with a back button in front of it.
     */
    public long alkatszuro = -1;
    public View menukatView;
    public menukategorialist menu_katadapter;
    public ArrayList<menukategoriatype> menu_katlist = new ArrayList<menukategoriatype>();
    /**
     * New lines take this course when their product's vankore is negative, so -1 stays on a line
     * until a course icon is tapped.
     */
    public int aktkor = -1;
    public int aktvendeg;
    /**
     * The three pager adapters share this one list, so an index into it is also the selectedindex
     * of each adapter.
     */
    public ArrayList<felutestype> felutlist = new ArrayList<felutestype>();
    public rendeleslist adapter2;
    public rendeleslist2 adapter3;
    public rendeleslist3 adapter4;
    public PageViewerAdapter pwa;
    public LinearLayout kereses;
    public EditText keresesmezo;
    public int nemkell;
    public BounceListView katView;
    public kategorialist katadapter;
    public ArrayList<kategoriatype> katlist = new ArrayList<kategoriatype>();
    public String asztalnev;
    public long asztalid;
    public int vanfizettetesjog;
    /**
     * Stays -1 until eddigiadatok stores the server's order id. While it is -1, fizetesgombcheck
     * never offers payment.
     */
    public long asztalrendelesid = -1;
    public ArrayList<termektype> termeklista = new ArrayList<termektype>();
    public termeklist termekadapter;
    public fizetesgomb fizetesgomb;
    // the menu product whose sub-menus are being chosen, and the last temporary menu_id given out
    Long menutermek;
    /**
     * Decremented before each use, so successive menus get menu_id -1, -2, and so on, and each
     * value is distinct within this screen.
     */
    long menusorszam = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        // Every setup step sits inside this try, so a failure is only logged and the screen stays
        // partly built.
        try {
            db = DB.getInstance(this);
            Bundle b = getIntent().getExtras();
            asztalid = b.getLong("asztalid");
            asztalnev = b.getString("asztalnev");
            vanfizettetesjog = b.getInt("vanfizettetesjog");

            katView = (BounceListView) findViewById(R.id.katView);
            menukatView = findViewById(R.id.menukatView);
            kereses = (LinearLayout) findViewById(R.id.kereses);
            keresesmezo = (EditText) findViewById(R.id.keresesmezo);
            fizetesgomb = findViewById(R.id.fizetesgomb);

            // This local variable hides the db field, which is why the listeners below reach the
            // helper through this.db or FullscreenActivity.this.db.
            SQLiteDatabase db = this.db.getWritableDatabase();
            // Only root categories (kategoriaszulo = 0) fill the left list. Their children appear
            // as grid buttons through termekekfeltolt.
            Cursor cur = db.rawQuery("SELECT kategoriaid, kategorianev FROM kategoria WHERE kategoriaszulo = 0 ORDER BY kat_sorrend, kategorianev", null);
            cur.moveToFirst();
            // The loop is driven by getCount, so an empty cursor reads nothing even though
            // moveToFirst failed.
            for (int x = 0; x < cur.getCount(); x++) {
                kategoriatype kategoria = new kategoriatype();
                kategoria.kategoriaid = cur.getLong(0);
                kategoria.kategorianev = cur.getString(1);
                katlist.add(kategoria);
                cur.moveToNext();
            }
            cur.close();
            katadapter = new kategorialist(this, katlist);
            katView.setAdapter(katadapter);
            menu_katadapter = new menukategorialist(this, menu_katlist);
            ((ListView) menukatView).setAdapter(menu_katadapter);
            termekadapter = new termeklist(this, termeklista);
            ((ListView) findViewById(R.id.termekView)).setAdapter(termekadapter);

            adapter2 = new rendeleslist(this, felutlist);
            adapter3 = new rendeleslist2(this, felutlist);
            adapter4 = new rendeleslist3(this, felutlist);
            // every change of the lines goes through adapter2, so the send / pay button follows it
            adapter2.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fizetesgombcheck();
                }
            });

            pwa = new PageViewerAdapter(this);
            ViewPager pview = (ViewPager) findViewById(R.id.pager);
            pview.setAdapter(pwa);
            // Reopens the page that was shown last, taken from beallitasok.aktnezet.
            pview.setCurrentItem(beallitasok.aktnezet);
            pview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    // The page is stored both in beallitasok and in the settings table.
                    beallitasok.aktnezet = i;
                    // The page index is bound as a parameter and saved, so the next order screen
                    // opens on the same page.
                    FullscreenActivity.this.db.getWritableDatabase().execSQL("UPDATE settings SET value = ? WHERE var = 'aktnezet'", new Object[]{i});
                }
            });

            keresesmezo.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // termeklist sets nemkell before it clears the text, so the results stay.
                    if (nemkell == 1) {
                        // The flag is cleared here, so only the one text change that follows
                        // setting it is skipped.
                        nemkell = 0;
                    } else {
                        termekekfeltolt();
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });

            // asztalrendelesid is still -1 at this point, so the first label is always "Küldés".
            fizetesgombcheck();
            // The request is asynchronous, so the sent lines appear only when eddigiadatok
            // receives the answer.
            eddigilekeres();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // immersive full screen: hide status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dpToPx(int dp) {
        // The result is truncated toward zero. For example, 60 dp at a density of 2.75 gives 165
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void hiba(Exception ex) {
        // Errors are only logged, by their message. String.valueOf turns a null message into the
        // text "null".
        Log.d("FullscreenActivity", String.valueOf(ex.getMessage()));
    }

    /**
     * Redraws the lines on the three pages.
     */
    void sorokfrissit() {
        // Each adapter has to be told separately. Notifying adapter2 also runs fizetesgombcheck
        // through its observer.
        adapter2.notifyDataSetChanged();
        adapter3.notifyDataSetChanged();
        adapter4.notifyDataSetChanged();
    }

    public void setselected(int i) {
        // Keeps the same selected index in all three adapters. -1 clears the selection everywhere.
        adapter2.setselected(i);
        adapter3.setselected(i);
        adapter4.setselected(i);
    }

    /**
     * Refills the product grid: the products of the chosen sub-menu while a menu is put together,
     * else the search results, else the opened sub-category or the selected category (its
     * sub-categories first), else nothing.
     */
    public void termekekfeltolt() {
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();
            // Clearing first means a branch that adds nothing leaves an empty grid, for example
            // menu mode with no selected row.
            termeklista.clear();
            if (menukatView.getVisibility() == View.VISIBLE) {
                if (menu_katadapter.selectedindex != -1) {
                    // almenu_termek is a comma-separated list of termekkiszerelesid values. Spaces
                    // are removed and the list is wrapped in commas, so only whole ids match: "12,
                    // 5" becomes ",12,5,", which contains ",5," but not ",15,".
                    termekek(db.rawQuery(TERMEKMEZOK + "',' || ? || ',' LIKE '%,' || termekkiszerelesid || ',%' ORDER BY nev", new String[]{menu_katlist.get(menu_katadapter.selectedindex).almenu_termek.replace(" ", "")}));
                }
            } else if (kereses.getVisibility() == View.VISIBLE && !keresesmezo.getText().toString().equals("")) {
                // The search text has its accents removed by ekezettorles and is lowercased, then
                // matched as a substring of leiras. Empty text falls through to the category
                // branch.
                termekek(db.rawQuery(TERMEKMEZOK + "leiras LIKE ? ORDER BY nev", new String[]{"%" + beallitasok.ekezettorles(keresesmezo.getText().toString()).toLowerCase() + "%"}));
            } else {
                Long kategoria = null;
                // An open sub-category wins over the category selected in the list.
                if (alkatszuro != -1) {
                    kategoria = alkatszuro;
                    // The back button passes -1L ids rather than null, because gombhozzaad treats
                    // a null termekkiszerelesid as an empty slot.
                    gombhozzaad(2, "Vissza", null, -1L, -1L, null);
                } else if (katadapter.selectedindex != -1) {
                    kategoria = katlist.get(katadapter.selectedindex).kategoriaid;
                }
                if (kategoria != null) {
                    // Child categories come first as type 1 buttons. Their kategoriaid fills both
                    // id slots, which keeps the slot non-null.
                    Cursor cur = db.rawQuery("SELECT kategoriaid, kategorianev, szin FROM kategoria WHERE kategoriaszulo = ? ORDER BY kat_sorrend, kategorianev", new String[]{kategoria.toString()});
                    cur.moveToFirst();
                    for (int x = 0; x < cur.getCount(); x++) {
                        gombhozzaad(1, cur.getString(1), cur.getString(2), cur.getLong(0), cur.getLong(0), null);
                        cur.moveToNext();
                    }
                    cur.close();
                    // After the child categories come the products whose szulo is this category.
                    termekek(db.rawQuery(TERMEKMEZOK + "szulo = ? ORDER BY nev", new String[]{kategoria.toString()}));
                }
            }
            // The grid is redrawn once, after the whole of termeklista has been rebuilt.
            termekadapter.notifyDataSetChanged();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Columns are looked up by name from TERMEKMEZOK. The cursor is handed on so that gombhozzaad
     * reads the product's other fields from the current row, and it is closed at the end.
     */
    void termekek(Cursor cur) {
        cur.moveToFirst();
        for (int x = 0; x < cur.getCount(); x++) {
            gombhozzaad(0, cur.getString(cur.getColumnIndex("nev")), cur.getString(cur.getColumnIndex("szin")), cur.getLong(cur.getColumnIndex("termekkiszerelesid")), cur.getLong(cur.getColumnIndex("termekid")), cur);
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * Puts one button into the grid, three to a row. Product data comes from cur; categories and
     * the back button have none. The text is black on light colours, white on dark ones.
     */
    void gombhozzaad(int tipus, String nev, String szin, Long termekkiszerelesid, Long termekid, Cursor cur) {
        // A new row starts when the list is empty or the last row's third slot is taken. A slot
        // counts as free while its termekkiszerelesid is null, so 7 buttons give rows of 3, 3 and
        // 1.
        if (termeklista.size() == 0 || termeklista.get(termeklista.size() - 1).termekkiszerelesid3 != null) {
            termeklista.add(new termektype());
        }
        termektype sor = termeklista.get(termeklista.size() - 1);
        // A null or unparsable szin makes parseColor throw, and the catch keeps this grey.
        int hatter = Color.parseColor("#73736F");
        try {
            hatter = Color.parseColor(szin);
        } catch (Exception ex) {
        }
        // Perceived brightness in thousandths. The default grey (115,115,111) gives
        // (34385+67505+12654)/1000 = 114, which is not above 150, so its text is white. White
        // gives 255, so its text is black.
        int betuszin = (Color.red(hatter) * 299 + Color.green(hatter) * 587 + Color.blue(hatter) * 114) / 1000 > 150 ? Color.BLACK : Color.WHITE;
        // Buttons without a cursor, meaning categories and back, get price 0, vankore -1, empty
        // modifier strings and a null menu_id.
        double ar = cur == null ? 0 : cur.getDouble(cur.getColumnIndex("ar"));
        int vankore = cur == null ? -1 : cur.getInt(cur.getColumnIndex("vankore"));
        String termek_mod = cur == null ? "" : cur.getString(cur.getColumnIndex("termek_mod"));
        String termek_mod_kot = cur == null ? "" : cur.getString(cur.getColumnIndex("termek_mod_kot"));
        // A NULL menu_id stays null, because getLong would return 0 for it. A non-null value is
        // what marks a product as a menu.
        Long menu_id = cur == null || cur.isNull(cur.getColumnIndex("menu_id")) ? null : cur.getLong(cur.getColumnIndex("menu_id"));
        // The button goes into the first free slot of the row, checked left to right.
        if (sor.termekkiszerelesid1 == null) {
            sor.tipus1 = tipus; sor.nev1 = nev; sor.szin1 = hatter; sor.bszin1 = betuszin; sor.ar1 = ar; sor.termekkiszerelesid1 = termekkiszerelesid; sor.termekid1 = termekid;
            sor.vankore1 = vankore; sor.termek_mod1 = termek_mod; sor.termek_mod_kot1 = termek_mod_kot; sor.menu_id1 = menu_id;
        } else if (sor.termekkiszerelesid2 == null) {
            sor.tipus2 = tipus; sor.nev2 = nev; sor.szin2 = hatter; sor.bszin2 = betuszin; sor.ar2 = ar; sor.termekkiszerelesid2 = termekkiszerelesid; sor.termekid2 = termekid;
            sor.vankore2 = vankore; sor.termek_mod2 = termek_mod; sor.termek_mod_kot2 = termek_mod_kot; sor.menu_id2 = menu_id;
        } else {
            sor.tipus3 = tipus; sor.nev3 = nev; sor.szin3 = hatter; sor.bszin3 = betuszin; sor.ar3 = ar; sor.termekkiszerelesid3 = termekkiszerelesid; sor.termekid3 = termekid;
            sor.vankore3 = vankore; sor.termek_mod3 = termek_mod; sor.termek_mod_kot3 = termek_mod_kot; sor.menu_id3 = menu_id;
        }
    }

    /**
     * Shows the search bar, as asztalvalaszt does.
     */
    public void keresesclick(View v) {
        // The bar gets a real height here. tvisszaclick sets the height back to 0, because
        // INVISIBLE alone would still keep its space.
        kereses.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60)));
        kereses.setVisibility(View.VISIBLE);
        keresesmezo.requestFocus();
    }

    public void tvisszaclick(View v) {
        kereses.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        kereses.setVisibility(View.INVISIBLE);
        // clearing the text refills the grid from the categories
        keresesmezo.setText("");
    }

    /**
     * Opens modositok for a product with linked modifier groups; its result becomes a new line.
     */
    public void extramodos(FruitTextView akttextview) {
        // Index -1 tells onActivityResult to create a new line instead of editing one.
        Intent intent = new Intent(this, modositok.class);
        // The Long fields are unboxed, so the extras are stored as long values, which b.getLong
        // reads back. A boxed Long would match the Serializable overload instead.
        intent.putExtra("termekid", (long) akttextview.termekid);
        intent.putExtra("vankore", akttextview.vankore);
        intent.putExtra("termekkiszerelesid", (long) akttextview.termekkiszerelesid);
        intent.putExtra("nev", akttextview.getText().toString());
        intent.putExtra("ar", akttextview.ar);
        intent.putExtra("termek_mod", akttextview.termek_mod);
        intent.putExtra("termek_mod_kot", akttextview.termek_mod_kot);
        intent.putExtra("index", -1);
        startActivityForResult(intent, MODOSITOK);
    }

    /**
     * "Módosítók": edits the modifiers and note of the selected line that is not sent yet.
     */
    public void modositokclick(View v) {
        try {
            int index = adapter2.selectedindex;
            // Works only on a selected line that has not been sent. Sent lines (elozorendeles 1)
            // cannot be edited here.
            if (index == -1 || felutlist.get(index).elozorendeles == 1) return;
            felutestype item = felutlist.get(index);
            // Re-reads the product only to get its modifier-group strings. If the product row is
            // gone, both strings are sent as "".
            Cursor cur = db.getWritableDatabase().rawQuery(TERMEKMEZOK + "termekkiszerelesid = ?", new String[]{String.valueOf(item.termekkiszerelesid)});
            cur.moveToFirst();
            Intent intent = new Intent(this, modositok.class);
            intent.putExtra("termekid", item.termekid);
            intent.putExtra("vankore", item.kor);
            intent.putExtra("termekkiszerelesid", item.termekkiszerelesid);
            intent.putExtra("nev", item.nev);
            intent.putExtra("ar", item.ar);
            intent.putExtra("termek_mod", cur.getCount() > 0 ? cur.getString(cur.getColumnIndex("termek_mod")) : "");
            intent.putExtra("termek_mod_kot", cur.getCount() > 0 ? cur.getString(cur.getColumnIndex("termek_mod_kot")) : "");
            intent.putExtra("index", index);
            // The line itself goes to modositok together with its index, so the result is written
            // back onto this same line.
            intent.putExtra("item", item);
            cur.close();
            startActivityForResult(intent, MODOSITOK);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The payment screen's result triggers a reload whatever its result code, so a
            // cancelled payment reloads too.
            if (requestCode == FIZETES) {
                eddigilekeres();
            } else if (requestCode == MODOSITOK && resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                ArrayList<modositotype> valasztott = new ArrayList<modositotype>();
                // Only modifiers with a positive count are kept on the line.
                for (modositotype modos : (ArrayList<modositotype>) b.getSerializable("modoslist")) {
                    if (modos.darab > 0) valasztott.add(modos);
                }
                int index = b.getInt("index");
                felutestype item;
                // A new line takes the product's own course when vankore >= 0, otherwise the
                // current aktkor. vankore 2 gives course 2, and vankore -1 with aktkor 3 gives
                // course 3.
                if (index == -1) {
                    item = new felutestype();
                    item.termekid = b.getLong("termekid");
                    item.termekkiszerelesid = b.getLong("termekkiszerelesid");
                    item.nev = b.getString("nev");
                    item.ar = b.getDouble("ar");
                    item.darab = 1;
                    item.kor = b.getInt("vankore") >= 0 ? b.getInt("vankore") : aktkor;
                    item.vendeg = aktvendeg;
                    item.ido = System.currentTimeMillis();
                    felutlist.add(item);
                    index = felutlist.size() - 1;
                } else {
                    item = felutlist.get(index);
                }
                // The modifier list and the extra text are replaced as a whole, on new lines and
                // on edited lines alike.
                item.modosok = valasztott;
                item.extra_modos = b.getString("extra");
                sorokfrissit();
                // The new or edited line becomes the selected one.
                setselected(index);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * A product with menu_id was tapped: its sub-menus take the place of the categories, and a
     * product is chosen for each, starting with the first.
     */
    public void menufeltolt(Long menu_id, Long termekkiszerelesid) {
        try {
            menu_katlist.clear();
            // Sub-menus are read in almenuid order. Each row's almenu_termek is the id list that
            // termekekfeltolt filters by.
            Cursor cur = db.getWritableDatabase().rawQuery("SELECT almenu_nev, almenu_termek FROM menu WHERE menuid = ? ORDER BY almenuid", new String[]{menu_id.toString()});
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                menukategoriatype sor = new menukategoriatype();
                sor.almenu_nev = cur.getString(0);
                sor.almenu_termek = cur.getString(1);
                menu_katlist.add(sor);
                cur.moveToNext();
            }
            cur.close();
            // Remembered so menucheck can build the main menu line once every sub-menu has a
            // product.
            menutermek = termekkiszerelesid;
            // The visibility of menukatView is the menu-mode flag that termekekfeltolt and
            // onBackPressed check.
            katView.setVisibility(View.INVISIBLE);
            menukatView.setVisibility(View.VISIBLE);
            menu_katadapter.selectedindex = 0;
            menu_katadapter.notifyDataSetChanged();
            termekekfeltolt();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * After a product was chosen for a sub-menu: goes on to the next row without one, or, when
     * every row has one, adds the menu line and its sub-menu lines under one new negative menu_id.
     */
    public void menucheck() {
        try {
            // A row counts as chosen once its termekkiszerelesid is set. The first row without one
            // is selected and the grid refilled, and the method returns, so the lines are added
            // only after every row is chosen.
            for (int i = 0; i < menu_katlist.size(); i++) {
                if (menu_katlist.get(i).termekkiszerelesid == null) {
                    menu_katadapter.selectedindex = i;
                    menu_katadapter.notifyDataSetChanged();
                    termekekfeltolt();
                    return;
                }
            }
            // one menu_id for all lines of the menu
            Long menu_id = --menusorszam;
            // The main line's name, price, product id and course come from the product row
            // remembered in menutermek.
            Cursor cur = db.getWritableDatabase().rawQuery(TERMEKMEZOK + "termekkiszerelesid = ?", new String[]{menutermek.toString()});
            cur.moveToFirst();
            felutestype menusor = new felutestype();
            menusor.termekid = cur.getLong(cur.getColumnIndex("termekid"));
            menusor.termekkiszerelesid = menutermek;
            menusor.nev = cur.getString(cur.getColumnIndex("nev"));
            menusor.ar = cur.getDouble(cur.getColumnIndex("ar"));
            // The same course rule as for new lines in onActivityResult.
            menusor.kor = cur.getInt(cur.getColumnIndex("vankore")) >= 0 ? cur.getInt(cur.getColumnIndex("vankore")) : aktkor;
            cur.close();
            menusor.darab = 1;
            menusor.vendeg = aktvendeg;
            // The main line is marked with fomenu 1 and its sub-lines with almenu 1. All of them
            // carry the same menu_id.
            menusor.fomenu = 1;
            menusor.menu_id = menu_id;
            menusor.ido = System.currentTimeMillis();
            felutlist.add(menusor);
            for (int i = 0; i < menu_katlist.size(); i++) {
                // Sub-menu lines get no ar here, and they copy kor, vendeg and ido from the main
                // line.
                felutestype almenu = new felutestype();
                almenu.termekid = menu_katlist.get(i).termekid;
                almenu.termekkiszerelesid = menu_katlist.get(i).termekkiszerelesid;
                almenu.nev = menu_katlist.get(i).termeknev;
                almenu.darab = 1;
                almenu.kor = menusor.kor;
                almenu.vendeg = menusor.vendeg;
                almenu.almenu = 1;
                almenu.menu_id = menu_id;
                almenu.ido = menusor.ido;
                felutlist.add(almenu);
            }
            // The lines are already built from menu_katlist, so menuvege can clear that list now.
            menuvege();
            sorokfrissit();
            // Selects the new main menu line.
            setselected(felutlist.indexOf(menusor));
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Leaves putting a menu together and shows the categories again.
     */
    void menuvege() {
        // The list is emptied and the views swapped back, so termekekfeltolt falls through to the
        // search or category branch.
        menu_katlist.clear();
        menukatView.setVisibility(View.INVISIBLE);
        katView.setVisibility(View.VISIBLE);
        termekekfeltolt();
    }

    /**
     * Back cancels a menu being put together; otherwise it closes the screen.
     */
    @Override
    public void onBackPressed() {
        // In menu mode, back only drops the menu being built. No lines have been added for it yet.
        if (menukatView.getVisibility() == View.VISIBLE) {
            menuvege();
        } else {
            super.onBackPressed();
        }
    }

    public void visszaclick(View v) {
        onBackPressed();
    }

    public void korikonclick(View v) {
        if (v != null) {
            // The icon's tag holds the course number as text. A null view just redraws with the
            // current value.
            aktkor = Integer.parseInt(v.getTag().toString());
        }
        korgombcheck();
    }

    public void vendegikonclick(View v) {
        if (v != null) {
            // Same scheme as korikonclick, but for the guest number.
            aktvendeg = Integer.parseInt(v.getTag().toString());
        }
        ikonrajzol(R.id.vendegikonok, aktvendeg);
    }

    public void korgombcheck() {
        ikonrajzol(R.id.korikonok, aktkor);
    }

    /**
     * Marks the icon whose tag is the current course or guest.
     */
    void ikonrajzol(int ikonlista, int aktualis) {
        // The loop condition also covers a null layout. Every child must be a TextView whose tag
        // parses as an int.
        LinearLayout ikonok = (LinearLayout) findViewById(ikonlista);
        for (int i = 0; ikonok != null && i < ikonok.getChildCount(); i++) {
            TextView ikon = (TextView) ikonok.getChildAt(i);
            // With aktkor 2, the icon tagged "2" gets a white background and blue text, and every
            // other icon is transparent with white text.
            boolean ez = Integer.parseInt(ikon.getTag().toString()) == aktualis;
            ikon.setBackgroundColor(ez ? Color.WHITE : Color.TRANSPARENT);
            ikon.setTextColor(ez ? Color.parseColor("#1059FF") : Color.WHITE);
        }
    }

    /**
     * "Küldés" while there are unsent lines; "Fizetés" when none, the server and the table allow
     * payment and the table has an order.
     */
    void fizetesgombcheck() {
        // Payment needs server support, the table right and an existing order. Then any unsent
        // line forces "Küldés": for example, all lines sent on order 55 gives "Fizetés", and one
        // new line gives "Küldés". An empty list with an order also gives "Fizetés".
        boolean fizetes = beallitasok.vanfizetes == 1 && vanfizettetesjog == 1 && asztalrendelesid != -1;
        for (int i = 0; i < felutlist.size(); i++) {
            if (felutlist.get(i).elozorendeles != 1) fizetes = false;
        }
        fizetesgomb.setFizetes(fizetes);
        fizetesgomb.setText(fizetes ? "Fizetés" : "Küldés");
    }

    public void fizetesgombclick(View v) {
        try {
            // In payment mode the payment screen opens. Its return triggers a reload through the
            // FIZETES branch.
            if (fizetesgomb.fizetes) {
                Intent intent = new Intent(this, FizetesActivity.class);
                intent.putExtra("asztalrendelesid", asztalrendelesid);
                startActivityForResult(intent, FIZETES);
                return;
            }
            JSONArray rendelesek = new JSONArray();
            for (int i = 0; i < felutlist.size(); i++) {
                felutestype item = felutlist.get(i);
                // Only lines not yet sent are put into the request.
                if (item.elozorendeles == 1) continue;
                JSONObject sor = new JSONObject();
                sor.put("termekid", item.termekid);
                sor.put("termekkiszerelesid", item.termekkiszerelesid);
                sor.put("nev", item.nev);
                sor.put("ar", item.ar);
                sor.put("darab", item.darab);
                sor.put("kor", item.kor);
                sor.put("vendeg", item.vendeg);
                // JSONObject.NULL keeps the key present with a null value. Putting a plain null
                // would drop the key.
                sor.put("menu_id", item.menu_id == null ? JSONObject.NULL : item.menu_id);
                sor.put("fomenu", item.fomenu);
                sor.put("almenu", item.almenu);
                sor.put("extra_modos", item.extra_modos);
                JSONArray modositok = new JSONArray();
                for (modositotype modos : item.modosok) {
                    JSONObject m = new JSONObject();
                    m.put("modositoid", modos.modositoid);
                    m.put("modcsoportid", modos.modcsoportid == null ? JSONObject.NULL : modos.modcsoportid);
                    m.put("modosito_nev", modos.modosito_nev);
                    m.put("felar", modos.felar);
                    m.put("darab", modos.darab);
                    modositok.put(m);
                }
                sor.put("modositok", modositok);
                rendelesek.put(sor);
            }
            // The table fields plus the order id (-1 while there is none), the user and the unsent
            // lines.
            JSONObject send = asztaladatok();
            send.put("asztalrendelesid", asztalrendelesid);
            send.put("userid", beallitasok.userid);
            send.put("rendelesek", rendelesek);
            // The web mode number picks the kind of request. The lines stay in felutlist until an
            // answer arrives.
            web keres = new web(this, 3);
            keres.execute("http://" + beallitasok.serverip + ":4546/fruitorder/", send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * The identity fields sent with every request on this screen.
     */
    JSONObject asztaladatok() throws Exception {
        JSONObject send = new JSONObject();
        send.put("asztalid", asztalid);
        send.put("asztalnev", asztalnev);
        send.put("gepid", beallitasok.gepid);
        send.put("helyszinid", beallitasok.helyszin);
        send.put("apikey", beallitasok.apikey);
        return send;
    }

    /**
     * Asks the server for the table's earlier orders; eddigiadatok gets the answer.
     */
    void eddigilekeres() throws Exception {
        // The answer arrives asynchronously.
        web keres = new web(this, 6);
        keres.execute("http://" + beallitasok.serverip + ":4546/fruithistory/", asztaladatok().toString());
    }

    /**
     * The sent lines of the table's open order come first, marked elozorendeles; the unsent ones
     * stay after them.
     */
    public void eddigiadatok(String adatok) {
        try {
            JSONObject object = new JSONObject(adatok);
            // The sent lines are parsed into a separate list first, so a parse error among them
            // leaves felutlist untouched.
            ArrayList<felutestype> elozok = new ArrayList<felutestype>();
            JSONArray data = object.getJSONArray("termekek");
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                felutestype item = new felutestype();
                item.elozorendeles = 1;
                item.rendelesid = c.getLong("rendelesid");
                item.termekid = c.getLong("termekid");
                item.termekkiszerelesid = c.getLong("termekkiszerelesid");
                item.nev = c.getString("nev");
                item.ar = c.getDouble("ar");
                item.darab = c.getDouble("darab");
                item.kor = c.getInt("kor");
                item.vendeg = c.getInt("vendeg");
                item.menu_id = c.isNull("menu_id") ? null : c.getLong("menu_id");
                item.fomenu = c.getInt("fomenu");
                item.almenu = c.getInt("almenu");
                item.extra_modos = c.getString("extra_modos");
                JSONArray modositok = c.getJSONArray("modositok");
                for (int j = 0; j < modositok.length(); j++) {
                    JSONObject m = modositok.getJSONObject(j);
                    modositotype modos = new modositotype();
                    modos.modositoid = m.getLong("modositoid");
                    modos.modcsoportid = m.isNull("modcsoportid") ? null : m.getLong("modcsoportid");
                    modos.modosito_nev = m.getString("modosito_nev");
                    modos.felar = m.getDouble("felar");
                    modos.darab = m.getInt("darab");
                    item.modosok.add(modos);
                }
                elozok.add(item);
            }
            // Walks backwards, so removing a line does not shift the indexes still to be checked.
            for (int i = felutlist.size() - 1; i >= 0; i--) {
                if (felutlist.get(i).elozorendeles == 1) felutlist.remove(i);
            }
            // Sent lines go to the front. For example, 3 from the server and 2 unsent give sent
            // lines at 0 to 2 and unsent lines at 3 and 4.
            felutlist.addAll(0, elozok);
            asztalrendelesid = object.getLong("asztalrendelesid");
            // The selection is cleared because every index has shifted.
            setselected(-1);
            sorokfrissit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * "Storno": a selected unsent line is removed with its menu lines; a sent one is voided by the
     * server (a sub-menu line with its whole menu).
     */
    public void stornoclick(View v) {
        try {
            int index = adapter2.selectedindex;
            // Without a selected line, nothing happens.
            if (index == -1) return;
            felutestype item = felutlist.get(index);
            if (item.elozorendeles == 1) {
                JSONObject send = asztaladatok();
                send.put("asztalrendelesid", asztalrendelesid);
                // For a sub-menu line the menu_id is sent in place of rendelesid.
                send.put("rendelesid", item.almenu == 1 ? item.menu_id : item.rendelesid);
                send.put("userid", beallitasok.userid);
                web keres = new web(this, 12);
                keres.execute("http://" + beallitasok.serverip + ":4546/fruitstorno/", send.toString());
                return;
            }
            // Removes the line and every line with the same non-null menu_id. Voiding the main
            // line or any sub-line of menu -1 removes all lines of menu -1.
            for (int i = felutlist.size() - 1; i >= 0; i--) {
                if (felutlist.get(i) == item || (item.menu_id != null && item.menu_id.equals(felutlist.get(i).menu_id))) felutlist.remove(i);
            }
            setselected(-1);
            sorokfrissit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void stornovalasz(String valasz) {
        try {
            // "OK" reloads the lines. An empty answer is treated as a connection error, and any
            // other text is shown as it is.
            if (valasz.equals("OK")) {
                eddigilekeres();
            } else {
                semmisemok(valasz.equals("") ? "Szerver kapcsolódási hiba!" : valasz);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * "Következő kör": the server calls the next course of the order.
     */
    public void kovetkezokorclick(View v) {
        try {
            JSONObject send = asztaladatok();
            // Carries the same table, order and user fields as the other requests, under web mode
            // 9.
            send.put("asztalrendelesid", asztalrendelesid);
            send.put("userid", beallitasok.userid);
            web keres = new web(this, 9);
            keres.execute("http://" + beallitasok.serverip + ":4546/fruitkovkor/", send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void ujkovkorvalasz(String kor) {
        // kor is the course number as text, shown as, for example, "3. kör elindítva!".
        semmisemok(kor + ". kör elindítva!");
    }

    /**
     * The order is in: the screen closes.
     */
    public void mindenok(String valasz) {
        // The unsent lines live only in felutlist, so closing the screen ends them.
        finish();
    }

    /**
     * Shows the message; the lines stay as they are.
     */
    public void semmisemok(String valasz) {
        // The dialog's Ok button has no action attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(valasz).setTitle("Figyelem!").setPositiveButton("Ok", null);
        builder.create().show();
    }
}
