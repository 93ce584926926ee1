/*
 * Runs the payment screen for one table order. It loads the order's product lines and payment
 * means as JSON, lets the user key amounts into the selected payment mean, keeps the due amount,
 * service charge and 5-unit rounding in step, and posts the payment. onCreate reads
 * asztalrendelesid from the intent and sends it to the server; adatok fills termeklist and
 * penznemlist from a JSON reply, then calls setselectedp(0) and gettotal. Keypad presses and
 * product taps end in gettotal, which rewrites the service-charge (rendelesid -1) and rounding
 * (rendelesid -3) lines, recomputes fizetendoosszeg and kerekitesosszeg, and enables the pay
 * button only once enough money is entered. fizetesclick serialises both lists and creates the
 * progress dialog that fizeteselkuld dismisses, so fizeteselkuld must only run after fizetesclick.
 */
package hu.ixsavan.fruitsysorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all payment state in fields shared by its methods; most handlers catch every exception and
 * pass it to hiba, so a failure shows a dialog instead of ending the app.
 */
public class FizetesActivity extends AppCompatActivity {

    /**
     * Pay button; it starts disabled and gettotal enables it only when the paid total is at least
     * fizetendoosszeg plus kerekitesosszeg.
     */
    public pirosgomb fizetesgomb;
    public RelativeLayout fizetesgomblayout;
    public TextView fizetendof,fentmaradof,borravalof;
    public TextView aktpenznemosszeg;
    public ListView termeklista;
    public ListView penznemlista;
    ProgressDialog progress;
    /**
     * Stays -1 unless the starting intent carries extras; it is sent both in the load request and
     * in the payment request.
     */
    public long asztalrendelesid=-1;
    public fizeteslist adapter ;
    public fizetoeszkozoklist fadapter ;
    /**
     * Backing list of fizeteslist. Besides order lines it may hold a service-charge line with
     * rendelesid -1 and a rounding line with rendelesid -3, which gettotal and kerekitescheck add,
     * update and remove. Changes only appear after adapter.notifyDataSetChanged.
     */
    public ArrayList<fizetestermektype> termeklist= new ArrayList<fizetestermektype>();
    /**
     * Backing list of fizetoeszkozoklist; aktosszeg holds what was keyed in for each entry and
     * arfolyam converts it to the base amount.
     */
    public ArrayList<fizetoeszkozoktype> penznemlist= new ArrayList<fizetoeszkozoktype>();
    /**
     * Due amount before rounding: product totals plus service charge, recomputed by gettotal.
     */
    double fizetendoosszeg=0;
    /**
     * Signed rounding adjustment set by kerekitescheck, always between -2 and 2, or 0 when
     * rounding does not apply; setselectedp may also reset it to 0.
     */
    double kerekitesosszeg=0;
    /**
     * Service charge percentage from the loaded data; 0 means gettotal computes no service-charge
     * line.
     */
    double szervizdij=0;
    /**
     * Vertical gradient 50 dp tall; the stops at 0.49 and 0.5 give a hard colour step at half
     * height instead of a smooth blend.
     */
    Shader piros1 = new LinearGradient(0, 0, 0, FullscreenActivity.dpToPx(50),
            new int[]{Color.parseColor("#7b7b7b"), Color.parseColor("#585858"), Color.parseColor("#323232"), Color.parseColor("#323232")},
                    new float[]{0.0f, 0.49f, 0.5f, 1.0f},
                    Shader.TileMode.CLAMP);
    /**
     * Dialog handler that hides the soft keyboard and closes the activity, used where pressing Ok
     * ends the payment screen.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        }
    };
    /**
     * Dialog handler that does nothing, so pressing Ok only closes the dialog and the user stays
     * on the payment screen.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Ablak beállításai: cím nélkül, teljes képernyő
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window feature and flags above must be set before setContentView, because
            // Android throws when a feature is requested after content is set.
            setContentView(R.layout.activity_fizetes);

            fizetesgomblayout=(RelativeLayout) findViewById(R.id.fizetesgomblayout);
            fizetendof= (TextView) findViewById(R.id.fizetendo);
            fentmaradof= (TextView) findViewById(R.id.fenmarado);
            borravalof= (TextView) findViewById(R.id.borravalo);
            aktpenznemosszeg=(TextView) findViewById(R.id.aktpenznemosszeg);
            // The pay button is built in code and placed inside fizetesgomblayout with 5 dp
            // margins; it starts disabled until gettotal finds enough money entered.
            fizetesgomb= new pirosgomb(this);
            RelativeLayout.LayoutParams gomblayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            gomblayoutparam.setMargins(FullscreenActivity.dpToPx(5),FullscreenActivity.dpToPx(5),FullscreenActivity.dpToPx(5),FullscreenActivity.dpToPx(5));
            fizetesgomb .setGravity(Gravity.CENTER);
            fizetesgomb.setLayoutParams(gomblayoutparam);
            fizetesgomb.setTextSize(TypedValue.COMPLEX_UNIT_PX, FullscreenActivity.dpToPx(14));
            fizetesgomb.setTypeface(Typeface.DEFAULT_BOLD);
            fizetesgomb.setMinHeight(FullscreenActivity.dpToPx(40)) ;
            fizetesgomb.setEnabled(false);
            fizetesgomblayout.addView(fizetesgomb);
            // Without extras the activity finishes, yet the rest of onCreate still runs, with
            // asztalrendelesid left at -1.
            Bundle b = getIntent().getExtras();
            if(b != null)
            {
                asztalrendelesid = b.getLong("asztalrendelesid");
            }
            else
            {
                // Soft keyboard eltűntetése, ne zavarjon
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
            final View decorView = getWindow().getDecorView();
            // Whenever the system bars come back (fullscreen flag cleared), the immersive flags
            // are set again so the screen returns to fullscreen.
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        }
                    });
            termeklista= (ListView) findViewById(R.id.termeklista);
            penznemlista=(ListView) findViewById(R.id.penznemlista);



            // The adapters wrap the still-empty lists; adatok fills them later and notifies both
            // adapters.
            fadapter = new fizetoeszkozoklist(this,penznemlist);
            adapter = new fizeteslist(this,termeklist);
            termeklista.setAdapter(adapter);
            penznemlista.setAdapter(fadapter);

            // Load request: only the table order id is posted as JSON to the fruithistorytotal
            // endpoint on port 4546, with the host from beallitasok.serverip.
            JSONObject send = new JSONObject();
            send.put("asztalrendelesid", asztalrendelesid);
            web keres = new web(this, 10);
            String url = "http://" + beallitasok.serverip + ":4546/fruithistorytotal/";
            keres.execute(url,send.toString());

        }catch (Exception ex)
        {
            // A setup error is shown and the screen is closed.
            hiba(ex);
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        FullScreencall();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullScreencall();
    }
    /**
     * Sends the whole payment: every product row, including any service-charge and rounding lines,
     * and every payment row, even those with zero aktosszeg, plus the ids and key from beallitasok
     * and the rounding amount. The progress dialog is created after the request is started.
     */
    public void fizetesclick()
    {
        try {
            JSONArray termekarray = new JSONArray();
            for (int i=0; i<termeklist.size(); i++) {
                termekarray.put(termeklist.get(i).getJSONObject());
            }

            JSONArray penznemarray = new JSONArray();
            for (int i=0; i<penznemlist.size(); i++) {
                penznemarray.put(penznemlist.get(i).getJSONObject());
            }
            JSONObject send = new JSONObject();
            send.put("rendelesek", termekarray);
            send.put("penznemek", penznemarray);
            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("userid", beallitasok.userid);
            send.put("apikey", beallitasok.apikey);
            send.put("asztalrendelesid", asztalrendelesid);
            send.put("kerekitesosszeg", kerekitesosszeg);
            web keres = new web(this, 11);
            String url = "http://" + beallitasok.serverip + ":4546/fruitorderfizetes/";
            keres.execute(url, send.toString());
            progress = new ProgressDialog(this);
            progress.setMessage("Kérem várjon!");;
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }catch (Exception ex)
        {hiba(ex);}
    }
    // Gombokra kattintás hatására számítjuk a termékek totalját, majd beállítjuk megfelelően a textboxokat
    public void gettotal()
    {
        try {
            // Works in three stages: product and service sums, then the due amount with rounding,
            // then the entered payments, which put the screen in one of three states: exact,
            // overpaid (tip) or short (remaining).
            double totalosszeg = 0;
            double szervizosszeg = 0;
            double termekosszeg = 0;
            for (int i = 0; i < termeklist.size(); i++) {
                fizetestermektype akttermek = termeklist.get(i);
                // Only active lines with a positive rendelesid count, which leaves out the
                // service-charge (-1) and rounding (-3) lines themselves. Each line and its
                // service share are rounded half up to whole units; e.g. 2 × 450 with szervizdij
                // 10 adds 900 to the product sum and 90 to the service sum.
                if(akttermek.aktiv==1 && akttermek.rendelesid>0) {
                    termekosszeg += kerekitesfel(akttermek.darab * akttermek.ar);
                    if (szervizdij > 0) {
                        szervizosszeg += kerekitesfel(akttermek.darab * akttermek.ar) * (szervizdij / 100);
                    }
                }
            }
            // The summed service charge is rounded again so the line shows a whole amount.
            szervizosszeg= kerekitesfel(szervizosszeg);
            // Szervizdíj hozáadása
            if(szervizosszeg > 0) {
                // Searching from the end, the last existing -1 line gets the new price; only if
                // none exists is a new service-charge line appended.
                boolean megvan=false;
                for (int i= termeklist.size()-1; i >=0 && !megvan; i--) {
                    fizetestermektype akttermek = termeklist.get(i);
                    if (akttermek.rendelesid == -1) {
                        akttermek.ar = szervizosszeg;
                        megvan = true;
                    }

                }
                if (!megvan)
                {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -1;
                    ujrendeles.nev = "Szervizdíj";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = szervizosszeg;
                    termeklist.add(ujrendeles);
                }
            }
            else
            {
                // With no service charge, only the last -1 line is removed, since the loop stops
                // after the first hit.
                boolean megvan=false;
                for (int i= termeklist.size()-1; i >=0 && !megvan; i--) {
                    fizetestermektype akttermek = termeklist.get(i);
                    if (akttermek.rendelesid == -1) {
                        termeklist.remove(i);
                        megvan=true;
                    }
                }

            }
            // fizetendoosszeg must be set before kerekitescheck, which rounds this new value.
            fizetendoosszeg= termekosszeg+ szervizosszeg;
            kerekitescheck();
            // Each entered amount is converted with its arfolyam and rounded to two decimals
            // before summing.
            for (int i = 0; i < penznemlist.size(); i++) {
                if(penznemlist.get(i).aktosszeg != 0) {
                    totalosszeg += roundTwoDecimals(penznemlist.get(i).aktosszeg * penznemlist.get(i).arfolyam);

                }
            }
            // Exact double equality decides the fully-paid case; any difference falls to one of
            // the branches below.
            if (totalosszeg== (fizetendoosszeg+kerekitesosszeg)) {
                borravalof.setText("0");
                fentmaradof.setText("0");
                fizetesgomb.setEnabled(true);
            }
            else if (totalosszeg> (fizetendoosszeg+kerekitesosszeg)) {
                // Overpayment is shown as tip and still allows paying.
                double borravaloosszeg;
                // Whether to round to whole units depends only on the first payment row's
                // rovidnev, not on which row holds money.
                if(penznemlist.get(0).rovidnev.equals("Ft")) // Forint esetén a decimal messze esik, nem kerekít jól
                {
                    borravaloosszeg= Math.round(totalosszeg- fizetendoosszeg-kerekitesosszeg);
                }
                else
                {
                    // E.g. 100 due with 120.5 paid gives a tip of 20.5.
                    borravaloosszeg= roundTwoDecimals(totalosszeg- fizetendoosszeg-kerekitesosszeg);
                }

                borravalof.setText(fmt(borravaloosszeg));
                fentmaradof.setText("0");
                fizetesgomb.setEnabled(true);
            }
            else{

                fizetesgomb.setEnabled(false);
                borravalof.setText("0");
                double fenmarado;
                    // Forint esetén ha vannak tizedesek, akkor kerekít vagy le vagy fel, de Forinttal nem tudunk tizedest fizetni
                    if (penznemlist.get(0).rovidnev.equals("Ft")) {
                        // E.g. 1230 due with 1000 paid shows 230 remaining and keeps the button
                        // disabled.
                        fenmarado = Math.round(fizetendoosszeg + kerekitesosszeg - totalosszeg);

                    } else {
                        fenmarado = roundTwoDecimals(fizetendoosszeg + kerekitesosszeg - totalosszeg);
                    }

                fentmaradof.setText(fmt(fenmarado));
            }
            // DecimalFormat("#") shows no decimals and rounds half-even; e.g. due 1232 with
            // rounding -2 shows 1230.
            NumberFormat nf = new DecimalFormat("#");
            fizetendof.setText(nf.format((fizetendoosszeg+kerekitesosszeg)));

        }catch (Exception ex)
        {hiba(ex);}
    }
    // Szám gombokra kattintás hatásra
    public void fizetesszamclick(View v)
    {
        // Keypad buttons carry their meaning in the view tag: "," adds the decimal separator, "v"
        // deletes the last character, and a digit tag appends that digit. The delete and digit
        // branches store the parsed value in the selected payment row's aktosszeg; every branch
        // ends in gettotal.
        try {
            // The separator shown follows the device locale, while parsing below only turns a
            // comma into a point; e.g. "12,5" parses as 12.5.
            char separatorChar =  DecimalFormatSymbols.getInstance().getDecimalSeparator();
            if (v.getTag().toString().equals(","))
            {
                // Tizedesjel csak egyszer szerepelhet
                if (aktpenznemosszeg.getText().toString().indexOf(separatorChar) == -1) {
                    aktpenznemosszeg.setText(aktpenznemosszeg.getText().toString()+separatorChar);
                }

            }
            else if(v.getTag().toString().equals("v")) // Last number DELETE
            {
                // Deleting the only character leaves "0" rather than an empty field, which would
                // not parse; a trailing separator as in "12," still parses to 12.0.
                if(aktpenznemosszeg.getText().length()==1)
                {
                    aktpenznemosszeg.setText("0");
                }
                else {
                    String aktpenznemosszegtext= aktpenznemosszeg.getText().toString();

                    aktpenznemosszeg.setText(aktpenznemosszegtext.substring(0, aktpenznemosszegtext.length() - 1));
                }
                Double aktosszeg=Double.parseDouble(aktpenznemosszeg.getText().toString().replace(",", "."));
                penznemlist.get(fadapter.selectedindex).aktosszeg=aktosszeg;
                fadapter.notifyDataSetChanged();
            }
            else
            {
                int aktnum = Integer.parseInt(v.getTag().toString());
                // After a separator, digits are appended as text so zeros after it survive; e.g.
                // "12," then 5 gives "12,5".
                if (aktpenznemosszeg.getText().toString().indexOf(separatorChar)!=-1)
                {
                    aktpenznemosszeg.setText(aktpenznemosszeg.getText().toString()+ String.valueOf(aktnum));
                    Double aktosszeg=Double.parseDouble(aktpenznemosszeg.getText().toString().replace(",", "."));
                    penznemlist.get(fadapter.selectedindex).aktosszeg=aktosszeg;
                    fadapter.notifyDataSetChanged();
                }
                else
                {
                    Double aktosszeg = null;
                    aktosszeg = Double.parseDouble(aktpenznemosszeg.getText().toString());
                    if (aktosszeg == null)
                    {
                        aktosszeg= 0.0;
                    }
                    // Before a separator the number is shifted one place and the digit added; e.g.
                    // 12 then 3 gives 123, which fmt writes back without ".0".
                    aktosszeg= (aktosszeg * 10) + aktnum;
                    aktpenznemosszeg.setText(fmt(aktosszeg));
                    penznemlist.get(fadapter.selectedindex).aktosszeg=aktosszeg;
                    fadapter.notifyDataSetChanged();
                }
            }
            gettotal();
        }catch (Exception ex)
        {hiba(ex);}
    }

    /**
     * Whole values print as integers and others in Double.toString form; e.g. 12.0 gives "12" and
     * 12.5 gives "12.5". Callers that show it in the entry field replace the point with the locale
     * separator afterwards.
     */
    public String fmt(double d)
    {
        if(d == (long) d)
            return String.format("%d",(long)d);
        else
            return String.format("%s",d);
    }
    /**
     * Back button: hides the keyboard and leaves without paying.
     */
    public void tavisszaclick(View v)
    {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        }catch (Exception ex)
        {hiba(ex);}
    }
    /**
     * Product row tap: the product adapter updates its selection, then totals are recomputed.
     */
    public void setselected (int idx)
    {
        try {
            adapter.setselected(idx);
            adapter.notifyDataSetChanged();
            gettotal();
        }catch (Exception ex)
        {hiba(ex);}
    }

        /**
         * Rounds to two decimals through hundredths; e.g. 3.14159 becomes 314.159, rounds to 314,
         * giving 3.14.
         */
        double roundTwoDecimals(double d) {

            return Math.round(d * 100.0) / 100.0;

    }
    /**
     * Rounds half up to a whole number using the exact value of the double, so 2.5 gives 3 and 2.4
     * gives 2.
     */
    double kerekitesfel(double d)
    {
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * Payment row tap. Tapping a different row only selects it and shows its amount in the entry
     * field. Tapping the already selected row adds whatever is still due, converted to that row's
     * currency, to its current amount.
     */
    public void setselectedp (int idx)
    {
        try {
            if (idx==fadapter.selectedindex) {
                double totalosszeg = 0;
                // The flag stays true only when every nonzero amount belongs to fizetoeszkozid 0;
                // if so and the tapped row is another means, rounding is dropped first, so the
                // remainder is computed on the unrounded due.
                boolean csakforint= true;
                for (int i = 0; i < penznemlist.size(); i++) {
                    if (penznemlist.get(i).aktosszeg != 0 && penznemlist.get(i).fizetoeszkozid != 0) {
                        csakforint = false;
                    }
                }
                    if (csakforint && (penznemlist.get(idx).fizetoeszkozid != 0)) {
                        kerekitesosszeg= 0;
                        for (int i= termeklist.size()-1; i >=0; i--) {
                            if (termeklist.get(i).rendelesid == -3) {
                                termeklist.remove(i);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                // Unlike gettotal, converted amounts are summed here without per-row rounding.
                for (int i = 0; i < penznemlist.size(); i++) {
                    if(penznemlist.get(i).aktosszeg != 0) {
                        totalosszeg += penznemlist.get(i).aktosszeg * penznemlist.get(i).arfolyam;
                    }
                }
                if (totalosszeg < (fizetendoosszeg + kerekitesosszeg)) {
                    double fenmarado = fizetendoosszeg + kerekitesosszeg - totalosszeg;
                    // The remainder is converted to the row's currency, rounded to two decimals,
                    // then raised by 0.01 when the rounded value would not cover it; e.g. 1000 due
                    // at arfolyam 300 gives 3.33, which covers only 999, so 3.34 is added.
                    double fenmaradodeviza = roundTwoDecimals(fenmarado / (penznemlist.get(idx).arfolyam));
                    if(fenmaradodeviza* penznemlist.get(idx).arfolyam< fenmarado) {
                        fenmaradodeviza += 0.01;
                    }
                    penznemlist.get(idx).aktosszeg += fenmaradodeviza;
                    char separatorChar =  DecimalFormatSymbols.getInstance().getDecimalSeparator();
                    // fmt gives a point, so both point and comma are mapped to the locale
                    // separator to match what the keypad produces.
                    aktpenznemosszeg.setText(fmt(penznemlist.get(idx).aktosszeg).replace(',', separatorChar).replace('.', separatorChar));
                    fadapter.notifyDataSetChanged();
                    gettotal();
                }
            }
            else {
                fadapter.setselected(idx);
                fadapter.notifyDataSetChanged();
                char separatorChar =  DecimalFormatSymbols.getInstance().getDecimalSeparator();
                aktpenznemosszeg.setText(fmt(penznemlist.get(idx).aktosszeg).replace(',', separatorChar).replace('.', separatorChar));
            }
        }catch (Exception ex)
        {hiba(ex);}
    }
    /**
     * Handles the payment reply. An empty reply shows a dialog and keeps the screen open for
     * another try. A reply whose mindenok is not 1 reports failure with each hibalista entry on
     * its own line; mindenok 1 with entries shows them as warnings; both dialogs close the screen
     * on Ok, and with no entries it closes at once.
     */
    public void fizeteselkuld(String valasz)
    {
        try {
            String hibaszoveg="";
            // progress exists only after fizetesclick; otherwise this throws and hiba reports it.
            progress.dismiss();
            if(valasz== null || valasz.equals(""))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Hiba történt fizettetés közben, nincs szerver kapcsolat!" ).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener2);

                AlertDialog alert = builder.create();
                alert.show();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return;
            }

            JSONObject jsonObjfull = new JSONObject(valasz);
            // hibalista is read before mindenok is checked, so a reply without it goes to hiba.
            JSONArray hibalista = jsonObjfull.getJSONArray("hibalista");
            if (! (jsonObjfull.getDouble("mindenok") ==1)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                for (int i=0; i<hibalista.length(); i++)
                {
                    hibaszoveg+= "\r\n"+hibalista.get(i).toString();
                }
                builder.setMessage("Fizettetés sikertelen!"+hibaszoveg ).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener);

                AlertDialog alert = builder.create();
                alert.show();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
            else if(hibalista.length()>0)
            {
                for (int i = 0; i < hibalista.length(); i++) {
                    if (i>0) hibaszoveg+="\r\n";
                    hibaszoveg+= hibalista.get(i).toString();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(hibaszoveg ).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener);

                AlertDialog alert = builder.create();
                alert.show();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();

        }catch (Exception ex)
        {hiba(ex);}
    }
    /**
     * Builds the screen from the loaded JSON: szervizdij, the penznemek list and termekgrid with
     * its product rows and guest totals. An empty reply, or one leaving no usable payment means,
     * shows an error whose Ok closes the screen. After filling both lists it selects the first
     * payment row and recomputes totals.
     */
    public void adatok(String adatok)
    {
        try {
            if(adatok == null || adatok.equals(""))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Hiba történt az asztal betöltése közben!" ).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener);
                AlertDialog alert = builder.create();
                alert.show();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return;

            }
            JSONObject jsonObjfull = new JSONObject(adatok);
            szervizdij= jsonObjfull.getDouble("szervizdij");
            JSONArray penznemek = jsonObjfull.getJSONArray("penznemek");
            for (int i = 0; i < penznemek.length(); i++) {
                JSONObject c = penznemek.getJSONObject(i);
                fizetoeszkozoktype ujfizetoeszkoz= new fizetoeszkozoktype();
                ujfizetoeszkoz.arfolyam= c.getDouble("arfolyam");
                ujfizetoeszkoz.fizetoeszkozid= c.getLong("fizetoeszkozid");
                 // Payment means with fizetoeszkozid 2, 6, 7, 8 or 9 are skipped and their name
                 // fields are not read.
                 if(ujfizetoeszkoz.fizetoeszkozid==2l || ujfizetoeszkoz.fizetoeszkozid==6L ||ujfizetoeszkoz.fizetoeszkozid==7l || ujfizetoeszkoz.fizetoeszkozid==8l || ujfizetoeszkoz.fizetoeszkozid==9L)
                 {

                 } else {
                     ujfizetoeszkoz.hosszunev = c.getString("hosszunev");
                     ujfizetoeszkoz.rovidnev = c.getString("rovidnev");
                     ujfizetoeszkoz.rnev = c.getString("rnev");

                     penznemlist.add(ujfizetoeszkoz);
                 }
            }
            // At least one payment row is required, because setselectedp(0) and gettotal read
            // index 0.
            if (penznemlist.size()==0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Hiba történt az asztal betöltése közben!" ).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener);
                AlertDialog alert = builder.create();
                alert.show();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return;
            }

            JSONObject jsonObj = jsonObjfull.getJSONObject("termekgrid");
            JSONArray data  = jsonObj.getJSONArray("termekek");
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);

                Long aktmenuid = null;
                if (!c.isNull("menu_id")) {
                    aktmenuid = c.getLong("menu_id");

                }

                Long aktrendelesid = null;
                if (!c.isNull("rendelesid")) {
                    aktrendelesid = c.getLong("rendelesid");
                }
                // A row is kept when it is not part of a menu, or when its menu_id equals its own
                // rendelesid, which marks the menu's head row; other menu rows only lend their
                // names. E.g. rows 5, 6 and 7 all with menu_id 5 yield one line for 5 whose name
                // lists those of 6 and 7 on indented lines.
                if (aktmenuid==null || aktmenuid.equals(aktrendelesid)) {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = c.getLong("rendelesid");
                    ujrendeles.nev = c.getString("termeknev");
                    ujrendeles.darab = c.getDouble("termekdarab");
                    ujrendeles.ar = c.getDouble("termekarmod");
                    // Every kept row must carry a modositok array; each entry becomes a modifier
                    // with its name, full surcharge and count.
                    JSONArray modosdata = c.getJSONArray("modositok");
                    for (int j = 0; j < modosdata.length(); j++) {
                        JSONObject c2 = modosdata.getJSONObject(j);
                        modositotype ujmodos = new modositotype();
                        ujmodos.modosito_nev = c2.getString("modosito_nev");
                        ujmodos.felar = c2.getDouble("modosito_teljesar");
                        ujmodos.darab = c2.getInt("modosito_darab");
                        ujrendeles.modosok.add(ujmodos);
                    }
                    // Ha menü, akkor a menü többi termékének nevét is hozzáadjuk
                    if (aktmenuid!=null) {
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject c2 = data.getJSONObject(j);

                            if (!c2.isNull("menu_id")) {
                                Long masikmenuid = c2.getLong("menu_id");
                                if (masikmenuid.equals(aktmenuid) && (i != j)) {
                                    ujrendeles.nev += "\n  " + c2.getString("termeknev");
                                }
                            }
                    }
                }
                    termeklist.add(ujrendeles);
                }
            }
            // A nonzero guest service charge is added as a -1 line; gettotal later sets its price
            // to its own computed charge, or removes it when that is 0.
            double vendegszervizdij= jsonObj.getDouble("vendegszervizdij");
            if(vendegszervizdij != 0) {
                fizetestermektype ujrendeles = new fizetestermektype();
                ujrendeles.rendelesid = -1;
                ujrendeles.nev = "Szervizdíj";
                ujrendeles.darab =1;
                ujrendeles.ar = vendegszervizdij;
                termeklist.add(ujrendeles);
            }
            // This starting due amount is what setselectedp(0) may use; gettotal then recomputes
            // fizetendoosszeg from the lines.
            fizetendoosszeg=jsonObj.getDouble("vendegar")+jsonObj.getDouble("vendegszervizdij");
            adapter.notifyDataSetChanged();
            fadapter.notifyDataSetChanged();
            // Whether this adds the full due amount to row 0 or only selects it depends on
            // fadapter.selectedindex at this point.
            setselectedp(0);
            gettotal();
        }catch (Exception ex)
        {hiba(ex);}
    }
    /**
     * Remainder that is never negative for positive y; e.g. mod(-7, 5) is 3, where -7 % 5 is -2.
     */
    private int mod(int x, int y)
    {
        int result = x % y;
        return result < 0 ? result + y : result;
    }
    /**
     * Sets the adjustment that brings the due amount to a multiple of 5, but only when every
     * nonzero payment has fizetoeszkozid 0; otherwise it is 0. The due amount is cut to an int
     * first, dropping decimals. E.g. 1232 leaves 2 and rounds down by -2 to 1230; 1234 leaves 4
     * and rounds up by 1 to 1235.
     */
    public void kerekitescheck(){
        try {
            boolean csakforint= true;
            for (int i = 0; i < penznemlist.size(); i++) {
                if (penznemlist.get(i).aktosszeg != 0 && penznemlist.get(i).fizetoeszkozid != 0) {
                    csakforint = false;
                }
            }
            if (csakforint) {

                    if (mod((int) fizetendoosszeg, 5) < 3) {
                        // Lefelé kerekítés 5-re
                        kerekitesosszeg = (mod((int) fizetendoosszeg, 5)) * -1;

                    } else {
                        // Felfelé kerekítés 5-re
                        kerekitesosszeg = 5 - mod((int) fizetendoosszeg, 5);
                    }

            } else {
                kerekitesosszeg = 0;
            }

            // A zero adjustment removes every -3 line; otherwise every -3 line gets the new
            // amount, and a new one is added only if none exists.
            if (kerekitesosszeg == 0) {
                for (int i= termeklist.size()-1; i >=0; i--) {
                    if (termeklist.get(i).rendelesid == -3) {
                        termeklist.remove(i);
                    }
                }
            } else {
                boolean megvan = false;
                for (int i= termeklist.size()-1; i >=0; i--) {
                    if (termeklist.get(i).rendelesid == -3) {
                        termeklist.get(i).ar = kerekitesosszeg;
                        megvan = true;
                    }
                }
                if (!megvan) {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -3;
                    ujrendeles.nev = "Kerekítés";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = kerekitesosszeg;
                    termeklist.add(ujrendeles);
                }
            }
        }catch (Exception ex)
        {hiba(ex);}
        finally {
             // The adapter is notified even after an error, since the list may already have
             // changed.
             adapter.notifyDataSetChanged();
        }

    }

    /**
     * Logs the exception message and shows it in a dialog whose Ok leaves the screen open.
     */
    public void hiba (Exception ex)
    {
        Log.d("MainActivity", String.valueOf(ex.getMessage()));
        String valasz = ex.getMessage()+" "+ex.getStackTrace();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(valasz).setTitle("Figyelem!")
                .setPositiveButton("Ok", dialogClickListener2);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * On API 19 and above sets immersive-sticky fullscreen, so swiped-in bars hide again; API 12
     * to 18 takes a separate branch, and API 11 or lower changes nothing.
     */
    public void FullScreencall() {
        if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if(Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
