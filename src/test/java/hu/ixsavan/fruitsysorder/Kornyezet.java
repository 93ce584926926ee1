package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fruitserver.FruitServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: a fresh database and stub server, settings as a QR scan leaves them, waiting. The
 * test classes extend it so that the clocks of their screens stop after each test.
 */
class Kornyezet {
    /** The screens built, so that a test can destroy a closed one as Android would. */
    static HashMap<Activity, ActivityController<?>> kepernyok = new HashMap<>();

    /** The screens' clock timers (asztalvalaszt, modositok) stop only when their screen is destroyed. */
    @After
    public void orakLeallitasa() {
        for (Activity kepernyo : kepernyok.keySet()) {
            if (kepernyo instanceof asztalvalaszt) ((asztalvalaszt) kepernyo).timer.cancel();
            if (kepernyo instanceof modositok) ((modositok) kepernyo).timer.cancel();
        }
        kepernyok.clear();
    }

    /** Builds the screen from its intent, as Android starts it, and keeps it in kepernyok. */
    static <T extends Activity> T felepit(Class<T> mi, Intent intent) {
        ActivityController<T> kepernyo = Robolectric.buildActivity(mi, intent).setup();
        kepernyok.put(kepernyo.get(), kepernyo);
        return kepernyo.get();
    }

    /** Android destroys the closed screen: true if that stopped its clock, which then takes no task. */
    static boolean bezarvaOraAll(Activity kepernyo, Timer ora) {
        kepernyok.get(kepernyo).pause().stop().destroy();
        try {
            ora.schedule(new TimerTask() {
                public void run() {}
            }, 0);
            return false;
        } catch (IllegalStateException ex) {
            return true;
        }
    }

    /** Forgets the database helper of the previous test, whose files Robolectric removed. */
    static DB ujdb() throws Exception {
        Field f = DB.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        if (f.get(null) != null) ((DB) f.get(null)).close();
        f.set(null, null);
        beallitasok.vanfizetes = 0;
        return DB.getInstance(RuntimeEnvironment.getApplication());
    }

    static DB ujdbNelkul() {
        return DB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A value of the settings table. */
    static String beallitas(String nev) {
        Cursor cur = ujdbNelkul().getReadableDatabase().rawQuery("SELECT value FROM settings WHERE var = ?", new String[]{nev});
        cur.moveToFirst();
        String ertek = cur.getString(0);
        cur.close();
        return ertek;
    }

    /** The stub server, reset, and the settings of its registered device. */
    static FruitServer szerver() throws Exception {
        FruitServer szerver = FruitServer.start();
        SQLiteDatabase db = ujdb().getWritableDatabase();
        db.execSQL("UPDATE settings SET value = '127.0.0.1' WHERE var = 'serverip'");
        db.execSQL("UPDATE settings SET value = ? WHERE var = 'gepid'", new Object[]{szerver.gepid});
        db.execSQL("UPDATE settings SET value = ? WHERE var = 'apikey'", new Object[]{szerver.apikey});
        return szerver;
    }

    /** Runs the main looper (and its clock) until the condition holds, 15 s at most. */
    static void varj(BooleanSupplier feltetel) throws InterruptedException {
        long vege = System.nanoTime() + 15_000_000_000L;
        while (!feltetel.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < vege);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits until the activity starts another one, then builds that one from its intent. */
    static <T extends Activity> T kovetkezo(Activity honnan, Class<T> mi) throws InterruptedException {
        Intent[] intent = new Intent[1];
        varj(() -> (intent[0] = shadowOf(honnan).getNextStartedActivity()) != null);
        assertTrue(intent[0].getComponent().getClassName(), intent[0].getComponent().getClassName().equals(mi.getName()));
        return felepit(mi, intent[0]);
    }

    /** Taps the shown view with this text, as a user would: the tap goes to it or its clickable parent. */
    static void koppint(Activity activity, String szoveg) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View gomb = keres(activity.getWindow().getDecorView(), szoveg);
        assertTrue(szoveg, gomb != null);
        while (!gomb.isClickable()) gomb = (View) gomb.getParent();
        gomb.performClick();
    }

    /** The message of the dialog shown last. */
    static String uzenet() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the server's answers to the requests sent so far have been handled. */
    static void webvarj() throws InterruptedException {
        boolean[] kesz = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> kesz[0] = true);
        varj(() -> kesz[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View keres(View v, String szoveg) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(szoveg) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View talalt = keres(((ViewGroup) v).getChildAt(i), szoveg);
            if (talalt != null) return talalt;
        }
        return null;
    }

    /** Sync from the stub server up to the login screen. */
    static login szinkron() throws Exception {
        szerver();
        return kovetkezo(Robolectric.buildActivity(Splash.class).setup().get(), login.class);
    }

    /** Taps the waiter's tile (row and column from 1) and types the password into the dialog. */
    static void jelszo(login login, int sor, int oszlop, String jelszo) {
        ListView lista = login.findViewById(R.id.userlistview);
        shadowOf(lista).populateItems();
        int[] oszlopok = {R.id.col1lay, R.id.col2lay, R.id.col3lay};
        lista.getChildAt(sor - 1).findViewById(oszlopok[oszlop - 1]).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(jelszo);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Sync, then the waiter logs in: the table screen, with the table status loaded. */
    static asztalvalaszt asztalok(int sor, int oszlop, String jelszo) throws Exception {
        login login = szinkron();
        jelszo(login, sor, oszlop, jelszo);
        asztalvalaszt asztalok = kovetkezo(login, asztalvalaszt.class);
        varj(() -> asztalok.pwa != null);
        return asztalok;
    }

    /** A request to the stub server, as another waiter's device would send it. */
    static String post(String vegpont, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:4546/" + vegpont + "/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The waiter opens a table: its order screen, with the table's earlier orders loaded. */
    static FullscreenActivity asztal(long asztalid, String nev) throws Exception {
        asztalvalaszt asztalok = asztalok(1, 1, "1111");
        asztalok.asztalbelep(asztalid, nev, null);
        FullscreenActivity rendeles = kovetkezo(asztalok, FullscreenActivity.class);
        webvarj();
        return rendeles;
    }
}
