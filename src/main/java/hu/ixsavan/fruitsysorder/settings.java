/*
 * Full-screen settings screen whose servermentes method stores the machine number and server
 * address. onCreate hides the title and sets full screen before setContentView, then takes the
 * shared database helper from DB.getInstance. servermentes starts ScannedBarcodeActivity, copies
 * both fields into beallitasok, writes them to the settings table, then opens Splash and closes
 * this screen.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class settings extends AppCompatActivity {
    public DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        db=DB.getInstance(this);
    }
    //activity visszatérésekor
    @Override
    public void onResume() {
        super.onResume();
        // Immersive flags are cleared whenever the system bars are revealed or the screen is left,
        // so they are set again on each resume.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public  void servermentes(View v){
        try {
            Intent intent = new Intent(this, ScannedBarcodeActivity.class);
            startActivity(intent);

            EditText tszam = findViewById(R.id.tszam);
            // Text that is not an integer makes parseInt throw; the empty catch then ends the
            // method with nothing stored, although the scanner screen has already been started.
            beallitasok.gepid=(Integer.parseInt(tszam.getText().toString()));
            if (beallitasok.gepid==null) return;

            EditText tszerverip = findViewById(R.id.tszerverip);
            beallitasok.serverip=(tszerverip.getText().toString());
            if (beallitasok.serverip==null) return;

            SQLiteDatabase db = this.db.getWritableDatabase();
            // serverip is passed as a bound argument; each UPDATE only changes an existing row
            // with the matching var and inserts none if it is absent.
            String sqll="UPDATE settings SET value = ? WHERE var = 'serverip'";
            db.execSQL(sqll, new Object[]{beallitasok.serverip});
            String sqll2="UPDATE settings SET value = '" + beallitasok.gepid + "' WHERE var = 'gepid'";
            db.execSQL(sqll2);
            Intent intent2 = new Intent(this, Splash.class);
            startActivity(intent2);
            // finish removes this screen, so going back from Splash does not return to the
            // settings form.
            finish();
        } catch (Exception e) {
        }
    }
}
