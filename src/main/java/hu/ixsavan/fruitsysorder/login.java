/*
 * Builds the waiter grid and sends the login. onCreate reads the user table, sorted by name, into
 * usertype rows of three. It also looks up the name of the location held in beallitasok.helyszin
 * and gives the rows to useradapter. belepes stores the chosen user in the shared beallitasok
 * fields and posts the login through a web task. adatok turns the server's reply into either the
 * table screen or an alert.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The waiters, three to a row. A tap asks for the password (useradapter), then the login is sent
 * to the server and the table screen opens.
 */
public class login extends AppCompatActivity {
    public DB db;
    public useradapter useradapter;
    /**
     * Each element holds up to three users; in the last row slots 2 and 3 may stay unset.
     */
    public ArrayList<usertype> userlist = new ArrayList<usertype>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        try {
            db = DB.getInstance(this);
            SQLiteDatabase db = this.db.getWritableDatabase();
            // IFNULL turns a missing jogok into an empty string, so later code gets "" rather than
            // null.
            Cursor cur = db.rawQuery("SELECT userid, nev, password, jog_szint_id, IFNULL(jogok, '') AS jogok, kep FROM user ORDER BY nev", null);
            // On an empty table getCount is 0, so the loop doesn't run and userlist stays empty.
            cur.moveToFirst();
            // oszlop cycles 0, 1, 2: slot 0 opens a new row, slots 1 and 2 fill the last one.
            for (int x = 0; x < cur.getCount(); x++) {
                // Seven users give rows [0,1,2], [3,4,5] and [6]: x=6 has oszlop 0 and opens a
                // third row whose second and third slots stay unset.
                int oszlop = x % 3;
                if (oszlop == 0) {
                    userlist.add(new usertype());
                }
                usertype sor = userlist.get(userlist.size() - 1);
                // Columns are looked up by name on every row.
                Long userid = cur.getLong(cur.getColumnIndex("userid"));
                String nev = cur.getString(cur.getColumnIndex("nev"));
                String password = cur.getString(cur.getColumnIndex("password"));
                Long jog_szint_id = cur.getLong(cur.getColumnIndex("jog_szint_id"));
                String jogok = cur.getString(cur.getColumnIndex("jogok"));
                Integer kep = cur.getInt(cur.getColumnIndex("kep"));
                if (oszlop == 0) {
                    // The three branches differ only in which numbered field set they fill.
                    sor.userid1 = userid; sor.usernev1 = nev; sor.password1 = password; sor.jog_szint_id1 = jog_szint_id; sor.jogok1 = jogok; sor.kep1 = kep;
                } else if (oszlop == 1) {
                    sor.userid2 = userid; sor.usernev2 = nev; sor.password2 = password; sor.jog_szint_id2 = jog_szint_id; sor.jogok2 = jogok; sor.kep2 = kep;
                } else {
                    sor.userid3 = userid; sor.usernev3 = nev; sor.password3 = password; sor.jog_szint_id3 = jog_szint_id; sor.jogok3 = jogok; sor.kep3 = kep;
                }
                cur.moveToNext();
            }
            cur.close();

            // String.valueOf of a null helyszin gives "null", which matches no row and leaves
            // helyszinnev unchanged.
            cur = db.rawQuery("SELECT helyszinnev FROM helyszin WHERE helyszinid = ?", new String[]{String.valueOf(beallitasok.helyszin)});
            if (cur.moveToFirst()) {
                beallitasok.helyszinnev = cur.getString(0);
            }
            cur.close();

            useradapter = new useradapter(this, userlist);
            ListView userlistview = (ListView) findViewById(R.id.userlistview);
            userlistview.setAdapter(useradapter);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onResume() {
        // Set on every resume, so the flags are applied again each time the screen returns.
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

    public void hiba(Exception ex) {
        Log.d("Login", String.valueOf(ex.getMessage()));
    }

    /**
     * Called by useradapter after a good password: the user becomes the session's user and the
     * login is sent to the server; adatok gets the answer.
     */
    public void belepes(Long userid, String nev, Long jog_szint_id, String jogok) {
        try {
            // The session fields are set before the request, so they hold this user even if the
            // server refuses.
            beallitasok.userid = userid;
            beallitasok.usernev = nev;
            beallitasok.jog_szint_id = jog_szint_id;
            beallitasok.jogok = jogok;

            // Body: the user plus this device's gepid, location and apikey from the stored
            // settings.
            JSONObject send = new JSONObject();
            send.put("userid", userid);
            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("apikey", beallitasok.apikey);
            web keres = new web(this, 8);
            // Port 4546 and the /login/ path are fixed; only serverip, stored by the QR scan or
            // settings, varies.
            String url = "http://" + beallitasok.serverip + ":4546/login/";
            keres.execute(url, send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * "OK" opens the table screen; an empty answer means no server, any other is shown as it is.
     */
    public void adatok(String valasz) {
        try {
            // Exact, case-sensitive match: "ok" or "OK\n" is shown as an error text. A null reply
            // throws here and is only logged.
            if (valasz.equals("OK")) {
                startActivity(new Intent(this, asztalvalaszt.class));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Its button only closes the dialog; the user stays on the grid and can tap again.
                builder.setMessage(valasz.equals("") ? "Szerver kapcsolódási hiba!" : valasz)
                        .setTitle("Figyelem!")
                        .setPositiveButton("Ok", null);
                builder.create().show();
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }
}
