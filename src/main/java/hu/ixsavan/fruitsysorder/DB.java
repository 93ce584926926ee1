/*
 * Defines and migrates the app's local SQLite schema behind one shared SQLiteOpenHelper. Callers
 * obtain it through getInstance. Android then calls onCreate for a new database, or onUpgrade when
 * the stored version is below DATABASE_VERSION. onCreate builds the full current schema and seeds
 * the settings rows, while onUpgrade replays only the steps an older version lacks, so the two
 * must stay in step.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.app.AlertDialog;

/**
 * Single shared open helper for the "IxsaVan" SQLite database.
 */
public class DB extends SQLiteOpenHelper {

    private static final String TAG = "DictionaryDatabase";
    public static final String COL_WORD = "WORD";
    public static final String COL_DEFINITION = "DEFINITION";
    private static final String DATABASE_NAME = "IxsaVan";
    private static final String FTS_VIRTUAL_TABLE = "FTS";
    /**
     * Raising this runs onUpgrade on existing installs. Each new step there needs a matching
     * oldVersion check, and the same change must go into onCreate.
     */
    private static final int DATABASE_VERSION = 5;

    private final Context mHelperContext;
    private SQLiteDatabase db;

    private static DB sInstance;

    /**
     * Synchronized so concurrent first calls build a single helper. The application context is
     * kept, so the helper holds no Activity, and the context passed on later calls is ignored.
     */
    public static synchronized DB getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new DB(context.getApplicationContext());

        }
        return sInstance;
    }

    DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mHelperContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
        this.db = db;
        // The tables are created already at version 5, including the columns and the menu table
        // that onUpgrade adds to older databases, so a fresh install never runs onUpgrade.
        String qry = "CREATE TABLE termek (termekkiszerelesid integer PRIMARY KEY NOT NULL, termekid integer NOT NULL, szulo integer, nev varchar(255) , leiras varchar(255), szin varchar(15), ar double, termek_mod text, termek_mod_kot text, vankore integer, menu_id integer )";
        db.execSQL(qry);

        qry = "CREATE TABLE kategoria (kategoriaid integer PRIMARY KEY NOT NULL, kategoriaszulo integer NOT NULL, kategorianev varchar(255), kategorialeiras varchar(255) , szin varchar(15), kat_sorrend integer )";
        db.execSQL(qry);

        qry = "CREATE TABLE asztal (asztalid integer PRIMARY KEY NOT NULL, nev varchar(255), asztalleiras varchar(255), posx integer, posy integer, meretx integer, meretz integer, emelet integer, alakzat integer, jogszintek text )";
        db.execSQL(qry);

        qry = "CREATE TABLE user (userid integer PRIMARY KEY NOT NULL, nev varchar(255), userleiras varchar(255), kep integer, jogok varchar(255), password varchar(255), jog_szint_id integer )";
        db.execSQL(qry);

        qry = "CREATE TABLE helyszin (helyszinid integer PRIMARY KEY NOT NULL, helyszinnev varchar(255))";
        db.execSQL(qry);

        qry = "CREATE TABLE modositok (modositoid integer PRIMARY KEY NOT NULL, modosito_nev varchar(255),  modositoleiras varchar(255), felar double)";
        db.execSQL(qry);

        qry = "CREATE TABLE modcsoport (modcsoportid integer PRIMARY KEY NOT NULL, modcsoportnev varchar(255), mindarab integer, maxdarab integer)";
        db.execSQL(qry);

        qry = "CREATE TABLE modcsoport_modositok (modcsoportmodid integer PRIMARY KEY NOT NULL, modcsoport_id integer, modositok_id integer)";
        db.execSQL(qry);

        qry = "CREATE TABLE menu (menu_id integer PRIMARY KEY NOT NULL, menuid integer, almenuid integer, almenu_nev varchar(255), almenu_termek text)";
        db.execSQL(qry);
        qry = "CREATE INDEX idx_menu ON menu (menuid);";
        db.execSQL(qry);

        // settings is a key-value table with no key constraint, and each row is seeded once here.
        // Because value is declared varchar it has TEXT affinity, so the numeric 1 and 0 are
        // stored as the text '1' and '0'. serverip, gepid and apikey start as NULL.
        qry = "CREATE TABLE settings (var varchar(255), value varchar(255))";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('serverip', null)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('gepid', null)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('helyszin', 1)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('aktemelet', 1)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('aktasztalnezet', 0)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('aktnezet', 0)";
        db.execSQL(qry);
        qry = "INSERT INTO settings (var ,value) values ('apikey', null)";
        db.execSQL(qry);
        } catch (Exception ex) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mHelperContext);
            dlgAlert.setMessage(ex.getMessage() + " " + ex.getStackTrace());
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative: a version 1 database runs all four in order, and a version 3
        // database runs only the last two. This first step is not wrapped, so a failure here
        // propagates out of onUpgrade.
        if (oldVersion < 2) {
            String qry = "ALTER TABLE asztal ADD COLUMN jogszintek text;";
            db.execSQL(qry);
            qry = "ALTER TABLE user ADD COLUMN jog_szint_id integer;";
            db.execSQL(qry);
        }

        if (oldVersion < 3) {
            // Exceptions here are swallowed, so a column or table that already exists does not
            // stop the later steps. The same holds for the next two blocks.
            try {
            String qry = "ALTER TABLE kategoria ADD COLUMN kat_sorrend integer;";
            db.execSQL(qry);
            } catch (Exception ex) {}
        }

        if (oldVersion < 4) {
           try {
            // These are the same statements as in onCreate, so upgraded and new databases end with
            // an identical menu table and index.
            String qry = "CREATE TABLE menu (menu_id integer PRIMARY KEY NOT NULL, menuid integer, almenuid integer, almenu_nev varchar(255), almenu_termek text)";
            db.execSQL(qry);
            qry = "CREATE INDEX idx_menu ON menu (menuid);";
            db.execSQL(qry);
           } catch (Exception ex) {}
        }

        if (oldVersion < 5) {
            try {
                String qry = "ALTER TABLE termek ADD COLUMN menu_id integer;";
                db.execSQL(qry);
            } catch (Exception ex) {}
        }
    }


}
