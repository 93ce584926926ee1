package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fruitserver.FruitServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: a fresh database and stub server, settings as a QR scan leaves them, waiting. */
class Kornyezet {

    /** Forgets the database helper of the previous test, whose files Robolectric removed. */
    static DB ujdb() throws Exception {
        Field f = DB.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        beallitasok.vanfizetes = 0;
        return DB.getInstance(RuntimeEnvironment.getApplication());
    }

    static DB ujdbNelkul() {
        return DB.getInstance(RuntimeEnvironment.getApplication());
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
        return Robolectric.buildActivity(mi, intent[0]).setup().get();
    }

    /** Taps the shown view with this text, as a user would. */
    static void koppint(Activity activity, String szoveg) {
        View gomb = keres(activity.getWindow().getDecorView(), szoveg);
        assertTrue(szoveg, gomb != null && gomb.performClick());
    }

    static View keres(View v, String szoveg) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(szoveg) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View talalt = keres(((ViewGroup) v).getChildAt(i), szoveg);
            if (talalt != null) return talalt;
        }
        return null;
    }
}
