/*
 * Runs one HTTP request off the UI thread and passes the response text to the screen that created
 * the task. Each constructor stores one activity and a numeric request type. doInBackground uses
 * that type to choose between a POST with a body and a GET, and to set the timeouts. onPostExecute
 * uses the same type to pick the callback. Types 1, 4, 5 and 7 first advance the fade of the
 * Splash image through animation, and their result is delivered only when that fade step ends. A
 * "-1" answer to type 1 or type 3 wipes the local database and restarts the app.
 */
package hu.ixsavan.fruitsysorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class web extends AsyncTask<String, Integer, String> {

    /**
     * Request type fixed at construction. It decides the HTTP method, the timeouts and which
     * activity callback receives the result.
     */
    private Integer tipus;
    /**
     * Only one of these five activity fields is set per task, by whichever constructor was used.
     * The callbacks and the error routing in onPostExecute depend on the type matching that
     * activity.
     */
    private Splash splashActivity;
    private FullscreenActivity fullscreenActivity;
    private asztalvalaszt asztalvalasztActivity;
    private login loginactivity;
    private FizetesActivity fizetesActivity;
    /**
     * The only type delivered to the login screen is 8.
     */
    public web(login loginactivity, int tip){
        this.loginactivity = loginactivity;
        this.tipus = tip;
    }

    /**
     * Splash is served by types 1, 4, 5 and 7, all of which go through animation.
     */
    public web(Splash activity, int tip) {
        this.splashActivity = activity;
        this.tipus = tip;
    }

    /**
     * FullscreenActivity is served by types 3, 6, 9 and 12.
     */
    public web(FullscreenActivity activity, int tip) {
        this.fullscreenActivity = activity;
        this.tipus = tip;
    }

    /**
     * asztalvalaszt is served by type 2.
     */
    public web(asztalvalaszt activity, int tip) {
        this.asztalvalasztActivity = activity;
        this.tipus = tip;
    }

    /**
     * FizetesActivity is served by types 10 and 11.
     */
    public web(FizetesActivity activity, int tip) {
        this.fizetesActivity = activity;
        this.tipus = tip;
    }



    /**
     * params[0] is always the URL, and POST types also need params[1]. The method returns the body
     * text on HTTP 200 and the fixed error text on any other status. It returns an empty string
     * after a malformed URL or an IOException, which includes a timeout. Types 3 and 9 treat that
     * empty string as a server connection failure.
     */
    @Override
    protected String doInBackground(String... params)
    {
        String html = "";
        try
        {
            // these request types send params[1] as a POST body, the rest are plain GETs
            if ((tipus == 3)||(tipus == 6)||(tipus == 1)||(tipus == 8)||(tipus == 9)||(tipus == 10)||(tipus == 11)||(tipus == 12)){
                String link = params[0];
                String adat = params[1];
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // Connect and read timeouts are equal: 15 s for type 11, 12 s for types 3, 9 and
                // 12, and 8 s for the remaining POST types 1, 6, 8 and 10.
                if (tipus == 11) {
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                }
                else if ((tipus == 3)||(tipus == 9)||(tipus == 12)){
                    urlConnection.setConnectTimeout(12000);
                    urlConnection.setReadTimeout(12000);
                }
                else {
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.setReadTimeout(8000);
                }
                // The body is flushed before getResponseCode, which is the call that completes the
                // request and waits for the reply.
                OutputStreamWriter out = new   OutputStreamWriter(urlConnection.getOutputStream());
                out.write(adat );
                out.flush();
                int statusCode = urlConnection.getResponseCode();
                // Only 200 counts as success, so another 2xx code such as 204 also yields the
                // error text.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    String response = convertInputStreamToString(inputStream);
                    return response;
                }
                else
                {
                    return "Ismeretlen hiba!";
                }
            }
            else {
                // Every type not listed for POST lands here, which is 2, 4, 5 and 7 among the
                // handled ones. Any params[1] is ignored.
                String link = params[0];
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    String response = convertInputStreamToString(inputStream);
                    return response;
                }
                else
                {
                    return "Ismeretlen hiba!";
                }
            }
        }
        catch (MalformedURLException e)
        {

        }
        catch (IOException ex)
        {
            Log.d("WEB",String.valueOf(ex.getMessage()));
        }
        // Reached only after a caught exception, so the caller receives "".
        return html;
    }

    /**
     * Lines are appended without separators, so a body of "a", newline, "b" comes back as "ab". If
     * a read fails partway, the text read so far is returned.
     */
    private String convertInputStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Adds novel to Splash's aktallapot, caps the sum at 255 and animates the image alpha from the
     * old value to the new one over 500 ms. The counter is written back before the animation
     * starts, so the next task continues from the new level. For example, 200 plus 80 gives 280,
     * which is capped to 255, and the animation runs 200 to 255. Any exception here is swallowed
     * and the result is then never delivered.
     */
    public void animation(final String result){
        try {
           int aktallapot = splashActivity.aktallapot;
           int ujallapot = splashActivity.aktallapot+splashActivity.novel;
           if (ujallapot > 255){ujallapot=255;}
           splashActivity.aktallapot = ujallapot;
            ValueAnimator alfaanimacio = ValueAnimator.ofObject(new IntEvaluator(), aktallapot, ujallapot);
            alfaanimacio.setDuration(500);

            alfaanimacio.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {


                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    try {
                        int alfa;
                        if (animator.getAnimatedValue() instanceof Integer){

                            alfa = (int) animator.getAnimatedValue();
                        }
                        else{
                            alfa = 0;
                        }
                        // Frames with alpha 0 are skipped, so the image is never set to fully
                        // transparent by this listener.
                        if (alfa != 0) {
                                splashActivity.kep.setImageAlpha(alfa);
                        }
                    } catch (Exception ex) {
                    }
                }
            });


            // The Splash callbacks are deferred to the end of the fade step, so they always run
            // after the alpha reaches the new level.
            alfaanimacio.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (tipus == 1){
                        // "-1" wipes the local IxsaVan database and restarts at Splash. The alarm
                        // fires 100 ms later, after the process has exited.
                        if (result.equals("-1")){
                            splashActivity.deleteDatabase("IxsaVan");
                            Intent mStartActivity = new Intent(splashActivity, Splash.class);
                            // The same request code is used by the type 3 restart.
                            // FLAG_CANCEL_CURRENT replaces any pending intent already registered
                            // under it.
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(splashActivity, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager)splashActivity.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            // Ends the process at once, and the alarm set above then relaunches
                            // Splash.
                            System.exit(0);
                        }
                        else {
                            splashActivity.adatok(result);
                        }
                    }
                    if (tipus == 4){
                        splashActivity.userek(result);
                    }
                    if (tipus == 5){
                        splashActivity.helyszinek(result);
                    }
                    if (tipus == 7){
                        splashActivity.modositok(result);
                    }

                }

            });
            alfaanimacio.start();

        }
        catch (Exception ex){

        }



    }

    /**
     * Runs on the UI thread. Each type has its own if and at most one matches. An exception from
     * any callback is passed to hiba on the first non-null activity, checked in the order
     * fullscreen, table select, payment, login, then Splash.
     */
    @Override
    protected void onPostExecute(String result)
    {


        try{
            if (tipus == 1){
                animation(result);
            }
            if (tipus == 4){
                animation(result);
            }
            if (tipus == 5){
                animation(result);
            }
            if (tipus == 2){
                asztalvalasztActivity.asztalstatus(result);
            }
            if (tipus == 6){
                fullscreenActivity.eddigiadatok(result);
            }
            if (tipus == 7){
                animation(result);
            }
            if (tipus == 8){
                loginactivity.adatok(result);
            }
            if (tipus == 10){
                fizetesActivity.adatok(result);
            }
            if (tipus == 11){
                fizetesActivity.fizeteselkuld(result);
            }
            if (tipus == 12){
                fullscreenActivity.stornovalasz(result);
            }
            if (tipus == 9){
                // A type 9 answer has the form "OK|payload", and only the second field is passed
                // on. For example, "OK|42|x" delivers "42". A bare "OK" has one field, falls to
                // the last branch and is reported as the message "OK". An empty result splits to a
                // single empty field and produces the connection error text.
                String[] vissza = result.split("\\|");
                if (vissza[0].equals("OK")&&(vissza.length>1)){
                    fullscreenActivity.ujkovkorvalasz(vissza[1]);
                }
                else if (result.equals("")) {
                    fullscreenActivity.semmisemok("Szerver kapcsolódási hiba!");
                }
                else
                {
                    fullscreenActivity.semmisemok(result);
                }
            }
            if (tipus == 3){
                // Performs the same wipe and restart as type 1, but immediately, without waiting
                // for any animation.
                if (result.equals("-1")){
                    fullscreenActivity.deleteDatabase("IxsaVan");
                    Intent mStartActivity = new Intent(fullscreenActivity, Splash.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(fullscreenActivity, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)fullscreenActivity.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
                else {
                    String[] vissza = result.split("\\|");
                    if (vissza[0].equals("OK")) {
                        // An "OK" answer succeeds unless its second field is exactly "Sikertelen".
                        // Unlike type 9, the whole result string is passed to mindenok. So "OK"
                        // and "OK|123" both go to mindenok, while "OK|Sikertelen" shows the print
                        // failure dialog instead.
                        if (vissza.length <= 1 || !vissza[1].equals("Sikertelen")) {
                            fullscreenActivity.mindenok(result);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fullscreenActivity);
                            builder.setMessage("Nyomtatás sikertelen!").setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    else if (result.equals("")) {
                        fullscreenActivity.semmisemok("Szerver kapcsolódási hiba!");
                    }
                    else
                        {
                        fullscreenActivity.semmisemok(result);
                    }

                }
            }
        }
        catch(Exception ex){
            if (fullscreenActivity != null) fullscreenActivity.hiba(ex);
            else if (asztalvalasztActivity != null) asztalvalasztActivity.hiba(ex);
            else if (fizetesActivity != null) fizetesActivity.hiba(ex);
            else if (loginactivity != null) loginactivity.hiba(ex);
            else splashActivity.hiba(ex);
        }

    }
    /**
     * Used only by the type 3 print failure dialog. The positive button still continues the
     * success path, calling mindenok with an empty string. That dialog sets no negative button, so
     * the negative case is never reached from it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    dialog.dismiss();
                    fullscreenActivity.mindenok("");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    dialog.dismiss();

                    break;
            }
        }
    };

}
