/*
 * Splash screen that refreshes the local SQLite copy of server data before the login screen opens.
 * onPostCreate reads the saved connection settings into the static fields of beallitasok. If no
 * server address is stored it opens the barcode scanner; otherwise it requests the products
 * endpoint. Each sync handler merges one JSON payload into its tables in a transaction, shows a
 * status message and then requests the next endpoint: products, then users, counters and
 * modifiers. After the modifiers are stored, the login screen opens. The tables and the uzenet
 * status text are shared by all handlers.
 */
package hu.ixsavan.fruitsysorder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    Bitmap bitmap3;
    int novel = 63;
    /**
     * Database helper obtained in onCreate through DB.getInstance; every sync handler and
     * onPostCreate take their writable database from it, so onCreate must run first.
     */
    public DB db;
    /**
     * Status line updated before and after each sync step.
     */
    TextView uzenet;
    int aktallapot = 0;
    ImageView kep;
    ImageView kep2;
    RelativeLayout.LayoutParams lp2;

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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise the window
        // feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Any failure while binding the views is only logged, leaving the view fields null for the
        // later handlers.
        try{
            db = DB.getInstance(this);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            uzenet = (TextView) findViewById(R.id.uzenet);
            aktallapot=0;
            kep2 = (ImageView) findViewById(R.id.kep2);
            kep = (ImageView) findViewById(R.id.kep);
        }
        catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Converts pixels to dp by dividing by densityDpi / 160, using the system display rather than
     * this activity's. Example: densityDpi 480 gives factor 3, so 300 px becomes 100 dp. The cast
     * truncates the fraction.
     */
    public static int pxtodp(int px)
    {
        int dp = 0;
        dp = (int) (px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Multiplies by the system display density and truncates. Example: density 2.0 turns 50 dp
     * into 100 px, and 1.5 turns 5 dp into 7 px.
     */
    public static int dpToPx(int dp)
    {
        int px = 0;
        px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    /**
     * Shared error sink for every handler: it only logs under the tag SPLASH and does not stop the
     * sync chain. String.valueOf turns a null message into the text "null".
     */
    public void hiba(Exception ex)
    {
        Log.d("SPLASH", String.valueOf(ex.getMessage()));
    }

    /**
     * Merges the users payload into the user table, then requests the counters endpoint with
     * request code 5.
     */
    public void userek(String adatok) {
        final SQLiteDatabase db = this.db.getWritableDatabase();
        try{
            // Only the status text depends on an empty payload; the JSON parse below then throws,
            // the transaction rolls back and the chain still moves on.
            if ("".equals(adatok)) {
                uzenet.setText("Felhasználók frissitése sikertelen");
            } else {
                uzenet.setText("Felhasználók frissitése sikeres");
            }
            try {
                Thread.sleep(100);
            } catch(InterruptedException ie) {

            }
            db.beginTransaction();
            JSONObject jsonObj = new JSONObject(adatok);
            JSONArray data = jsonObj.getJSONArray("userek");
            // The id list starts with -1 so the NOT IN clause is never empty. Example: users 3 and
            // 7 give "-1,3,7".
            String useridek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("userid",c.getLong("userid"));
                cv.put("nev",c.getString("nev"));
                cv.put("jogok",c.getString("jogok"));
                cv.put("password",c.getString("password"));
                cv.put("jog_szint_id",c.getLong("jog_szint_id"));
                cv.put("kep",c.getInt("kep"));
                useridek = useridek+ "," + c.getLong("userid");
                // Upsert pattern used throughout: insert with CONFLICT_IGNORE returns -1 when the
                // key already exists, and the row is then updated by that key instead.
                int id = (int)db.insertWithOnConflict("user",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " userid=?";
                    db.update("user",cv,updat,new String[]{c.getString("userid")});
                }
            }
            // Removes local users the server no longer sends. It runs inside the same transaction,
            // so a parse error earlier leaves the table exactly as it was.
            String sqll = "DELETE FROM user WHERE userid NOT IN (" + useridek + ")";
            db.execSQL(sqll);
            // Skipped when anything above throws, in which case endTransaction in the finally
            // block discards every insert, update and delete of this method.
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            hiba(ex);
        } finally {
            db.endTransaction();
        }
        // Runs whether or not the user sync succeeded, so one failed step does not block the
        // following ones.
        uzenet.setText("Pultok frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch(InterruptedException ie) {

        }
        web keres = new web(Splash.this,5);
        String url = "http://" + beallitasok.serverip + ":4546/counters/";
        keres.execute(url);
    }

    /**
     * Last step of the chain: syncs the modositok, modcsoport and modcsoport_modositok tables in
     * one transaction, then opens the login activity and closes the splash.
     */
    public void modositok(String adatok) {
        final SQLiteDatabase db = this.db.getWritableDatabase();
        try{
            if ("".equals(adatok)) {
                uzenet.setText("Módosítók frissitése sikertelen");
            } else {
                uzenet.setText("Módosítók frissitése sikeres");
            }
            try {
                Thread.sleep(100);
            } catch(InterruptedException ie) {

            }
            db.beginTransaction();
            JSONObject jsonObj = new JSONObject(adatok);
            JSONArray data = jsonObj.getJSONArray("modositok");
            // One id list variable is reused for all three tables and reset to -1 before each
            // loop.
            String modositok="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modositoid",c.getLong("modositoid"));
                cv.put("modosito_nev",c.getString("modosito_nev"));
                // The surcharge is stored as a double taken straight from the JSON number.
                cv.put("felar",c.getDouble("felar"));
                modositok = modositok + "," + c.getLong("modositoid");
                int id = (int)db.insertWithOnConflict("modositok",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " modositoid=?";
                    db.update("modositok",cv,updat,new String[]{c.getString("modositoid")});
                }
            }
            // Each delete runs right after its own loop. A failure in a later array still rolls
            // back this delete together with everything else.
            String sqll = "DELETE FROM modositok WHERE modositoid NOT IN (" + modositok + ")";
            db.execSQL(sqll);
            // A payload without modcsoport or modcsoport_modositok throws here, which also undoes
            // the modifier rows already written.
            data = jsonObj.getJSONArray("modcsoport");
            modositok = "-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modcsoportid",c.getLong("modcsoportid"));
                cv.put("modcsoportnev",c.getString("modcsoportnev"));
                cv.put("mindarab",c.getInt("mindarab"));
                cv.put("maxdarab",c.getInt("maxdarab"));
                modositok = modositok + "," + c.getLong("modcsoportid");
                int id = (int)db.insertWithOnConflict("modcsoport",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " modcsoportid=?";
                    db.update("modcsoport",cv,updat,new String[]{c.getString("modcsoportid")});
                }
            }
            sqll = "DELETE FROM modcsoport WHERE modcsoportid NOT IN (" + modositok + ")";
            db.execSQL(sqll);
            data = jsonObj.getJSONArray("modcsoport_modositok");
            modositok = "-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modcsoportmodid",c.getLong("modcsoportmodid"));
                cv.put("modcsoport_id",c.getLong("modcsoport_id"));
                cv.put("modositok_id",c.getLong("modositok_id"));
                // The link rows are keyed by their own modcsoportmodid, not by the group and
                // modifier pair, so two links for the same pair with different ids both stay.
                modositok = modositok + "," + c.getLong("modcsoportmodid");
                int id = (int)db.insertWithOnConflict("modcsoport_modositok",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " modcsoportmodid=?";
                    db.update("modcsoport_modositok",cv,updat,new String[]{c.getString("modcsoportmodid")});
                }
            }
            sqll = "DELETE FROM modcsoport_modositok WHERE modcsoportmodid NOT IN (" + modositok + ")";
            db.execSQL(sqll);
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            hiba(ex);
        } finally {
            db.endTransaction();
        }
        // finish() after startActivity removes the splash from the back stack, so pressing back on
        // the login screen does not return here.
        try {
            Intent intent = new Intent(Splash.this, login.class);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Syncs the helyszin table from the counters payload, then requests the modifiers endpoint
     * with request code 7.
     */
    public void helyszinek(String adatok) {
        final SQLiteDatabase db = this.db.getWritableDatabase();
        try{
            if ("".equals(adatok)) {
                uzenet.setText("Pultok frissitése sikertelen");
            } else {
                uzenet.setText("Pultok frissitése sikeres");
            }
            try {
                Thread.sleep(100);
            } catch(InterruptedException ie) {

            }
            db.beginTransaction();
            JSONObject jsonObj = new JSONObject(adatok);
            JSONArray data = jsonObj.getJSONArray("helyszinek");
            String helyszinek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("helyszinid",c.getLong("helyszinid"));
                cv.put("helyszinnev",c.getString("helyszinnev"));
                // Example: places 1 and 4 build "-1,1,4"; every other helyszin row is deleted
                // afterwards.
                helyszinek = helyszinek+ "," + c.getLong("helyszinid");
                int id = (int)db.insertWithOnConflict("helyszin",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " helyszinid=?";
                    db.update("helyszin",cv,updat,new String[]{c.getString("helyszinid")});
                }
            }
            String sqll = "DELETE FROM helyszin WHERE helyszinid NOT IN (" + helyszinek + ")";
            db.execSQL(sqll);
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            hiba(ex);
        } finally {
            db.endTransaction();
        }
        uzenet.setText("Módosítók frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch(InterruptedException ie) {

        }
        web keres = new web(Splash.this,7);
        String url = "http://" + beallitasok.serverip + ":4546/modifiers/";
        keres.execute(url);
    }

    /**
     * First sync step: stores the payment flag, products, categories, tables and an optional menu
     * list, then requests the users endpoint with request code 4.
     */
    public void adatok(String adatok) {
        final SQLiteDatabase db = this.db.getWritableDatabase();
        try{
            if ("".equals(adatok)) {
                uzenet.setText("Termékek frissitése sikertelen");
            } else {
                uzenet.setText("Termékek frissitése sikeres");
            }
            try {
                Thread.sleep(100);
            } catch(InterruptedException ie) {

            }
            db.beginTransaction();
            JSONObject jsonObj = new JSONObject(adatok);
            // vanfizetes is optional. A missing key is ignored, and the flag is only ever switched
            // to 1 here, never back to 0.
            try {
                int vanfizetes = jsonObj.getInt("vanfizetes");
                if (vanfizetes == 1)
                {
                    beallitasok.vanfizetes = 1;
                }
            } catch (Exception ex) {

            }
            JSONArray data = jsonObj.getJSONArray("termekek");
            String termekkiszidek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // Products are matched on termekkiszerelesid for both update and delete, so one
                // termekid can appear in several rows, one per packaging id.
                cv.put("termekid",c.getLong("termekid"));
                // A JSON null must be written with putNull, because getLong would throw on it and
                // abort the whole transaction.
                if (c.isNull("menu_id"))
                {
                    cv.putNull("menu_id");
                }
                else
                {
                    cv.put("menu_id",c.getLong("menu_id"));
                }
                cv.put("vankore",c.getInt("vankore"));
                cv.put("termekkiszerelesid",c.getLong("termekkiszerelesid"));
                cv.put("nev",c.getString("nev"));
                // leiras is derived from the name rather than from the payload: passed through
                // beallitasok.ekezettorles and lower-cased.
                cv.put("leiras",beallitasok.ekezettorles(c.getString("nev")).toLowerCase());
                cv.put("szin",c.getString("szin"));
                cv.put("termek_mod",c.getString("termek_mod"));
                cv.put("termek_mod_kot",c.getString("termek_mod_kot"));
                cv.put("ar",c.getDouble("ar"));
                // szulo is read as a double even though it is stored next to integer ids.
                cv.put("szulo",c.getDouble("szulo"));
                termekkiszidek = termekkiszidek+ "," + c.getLong("termekkiszerelesid");
                int id = (int)db.insertWithOnConflict("termek",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " termekkiszerelesid=?";
                    db.update("termek",cv,updat,new String[]{c.getString("termekkiszerelesid")});
                }
            }
            String sqll = "DELETE FROM termek WHERE termekkiszerelesid NOT IN (" + termekkiszidek + ")";
            db.execSQL(sqll);
            String kategoriaidek="-1";
            data = jsonObj.getJSONArray("kategoriak");
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("kategoriaid",c.getLong("kategoriaid"));
                if (c.isNull("kat_sorrend"))
                {
                    cv.putNull("kat_sorrend");
                }
                else
                {
                    cv.put("kat_sorrend",c.getInt("kat_sorrend"));
                }
                cv.put("kategoriaszulo",c.getLong("kategoriaszulo"));
                cv.put("kategorianev",c.getString("kategorianev"));
                cv.put("szin",c.getString("szin"));
                int id = (int)db.insertWithOnConflict("kategoria",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " kategoriaid=?";
                    db.update("kategoria",cv,updat,new String[]{c.getString("kategoriaid")});
                }
                // Unlike the product loop, the id is appended after the upsert. The order makes no
                // difference because a failing row throws before the delete.
                kategoriaidek = kategoriaidek+ "," + c.getLong("kategoriaid");
            }
            sqll = "DELETE FROM kategoria WHERE kategoriaid NOT IN (" + kategoriaidek + ")";
            db.execSQL(sqll);
            String asztalidek = "-1";
            data = jsonObj.getJSONArray("asztalok");
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("asztalid",c.getLong("asztalid"));
                cv.put("nev",c.getString("nev"));
                // asztalleiras is built from nev the same way as the product leiras.
                cv.put("asztalleiras",beallitasok.ekezettorles(c.getString("nev")).toLowerCase());
                cv.put("posx",c.getInt("posx"));
                cv.put("posy",c.getInt("posy"));
                cv.put("meretx",c.getInt("meretx"));
                cv.put("emelet",c.getInt("emelet"));
                cv.put("meretz",c.getInt("meretz"));
                cv.put("alakzat",c.getInt("alakzat"));
                cv.put("jogszintek",c.getString("jogszintek"));
                int id = (int)db.insertWithOnConflict("asztal",null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                {
                    String updat = " asztalid=?";
                    db.update("asztal",cv,updat,new String[]{c.getString("asztalid")});
                }
                asztalidek = asztalidek+ "," + c.getLong("asztalid");
            }
            sqll = "DELETE FROM asztal WHERE asztalid NOT IN (" + asztalidek + ")";
            db.execSQL(sqll);
            String menuidek = "-1";
            // the menu list is optional; any failure here is ignored
            try {
                data = jsonObj.getJSONArray("menuk");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("menu_id", c.getLong("menu_id"));
                        cv.put("menuid", c.getLong("menuid"));
                        cv.put("almenuid", c.getInt("almenuid"));
                        cv.put("almenu_nev", c.getString("almenu_nev"));
                        cv.put("almenu_termek", c.getString("almenu_termek"));
                        int id = (int) db.insertWithOnConflict("menu", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                        if (id == -1) {
                            String updat = " menu_id=?";
                            db.update("menu", cv, updat, new String[]{c.getString("menu_id")});
                        }
                        menuidek = menuidek + "," + c.getLong("menu_id");
                    }
                    sqll = "DELETE FROM menu WHERE menu_id NOT IN (" + menuidek + ")";
                    db.execSQL(sqll);
                }
            } catch (Exception ex)
            {

            }
            // Reached even when the menu sync failed, so products, categories and tables are
            // committed regardless.
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            hiba(ex);
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction closes, whether it committed or rolled back.
        uzenet.setText("Felhasználók frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch(InterruptedException ie) {

        }
        web keres = new web(Splash.this,4);
        String url = "http://" + beallitasok.serverip + ":4546/users/";
        keres.execute(url);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Loads the settings only after onCreate has set up db and the views, because both are
        // used here.
        super.onPostCreate(savedInstanceState);
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll = "SELECT * FROM settings WHERE var = 'serverip'";
            Cursor cur = db.rawQuery(sqll, null);
            // With no serverip row, moveToFirst fails and the read below throws. hiba then logs it
            // and neither the scanner nor the sync is started.
            cur.moveToFirst();
            beallitasok.serverip = cur.getString(cur.getColumnIndex("value"));
            cur.close();
            // A stored but null address sends the user to the barcode scanner, and the splash is
            // closed.
            if (beallitasok.serverip == null) {
                startActivity(new Intent(this, ScannedBarcodeActivity.class));
                finish();
            } else {
                // Each setting is a separate var/value row read into a static field of
                // beallitasok, where later screens and the request below can reach it.
                sqll = "SELECT * FROM settings WHERE var = 'gepid'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.gepid = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'aktemelet'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktemelet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'aktasztalnezet'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktasztalnezet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'helyszin'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                // getLong is stored into helyszin, whose toString is used below, so the field
                // holds a boxed number.
                beallitasok.helyszin = cur.getLong(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'aktnezet'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktnezet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'apikey'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.apikey = cur.getString(cur.getColumnIndex("value"));
                cur.close();
                aktallapot = 0;
                // The logo image is fully transparent while syncing.
                kep.setImageAlpha(0);
                uzenet.setText("Termékek frissitése folyamatban");
                try {
                    Thread.sleep(100);
                } catch(InterruptedException ie) {

                }
                web keres = new web(this, 1);
                String url = "http://" + beallitasok.serverip + ":4546/products/";
                // The second argument joins place, API key and machine id with commas. Example:
                // helyszin 2, apikey K and gepid 5 give "2,K,5". This is the only request in the
                // chain that sends it.
                keres.execute(url, beallitasok.helyszin.toString()+","+beallitasok.apikey+","+beallitasok.gepid);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }
}
