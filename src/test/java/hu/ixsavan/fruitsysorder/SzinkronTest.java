/*
 * Runs the app's start-up sync and the waiter login against the local server. Kornyezet.szinkron
 * resets the server, writes its address and device credentials into a fresh database, and waits
 * until the splash screen starts login. The tests check the rows the sync writes, the wipe and
 * restart for an unknown device, and login with a right and a wrong password.
 */
package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sync at start and the waiter's login, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SzinkronTest extends Kornyezet {

    @Test
    public void aSzinkronFeltoltiAzAdatbazistEsBelepteto() throws Exception {
        login login = Kornyezet.szinkron();
        SQLiteDatabase db = login.db.getReadableDatabase();
        String[] tablak = {"termek", "kategoria", "asztal", "menu", "user", "helyszin", "modositok", "modcsoport", "modcsoport_modositok"};
        // The counts follow the server's data file, each by the same index as its table name, and
        // must change with that file.
        long[] sorok = {12, 7, 8, 2, 4, 2, 7, 2, 5};
        for (int i = 0; i < tablak.length; i++) {
            assertEquals(tablak[i], sorok[i], DatabaseUtils.queryNumEntries(db, tablak[i]));
        }
        assertEquals(1, beallitasok.vanfizetes);
        assertEquals("Étterem", beallitasok.helyszinnev);
        // four waiters, three to a row, by name
        assertEquals(2, login.useradapter.getCount());
        assertEquals("Tóth Dénes", login.userlist.get(1).usernev1);
        assertNull(login.userlist.get(1).userid2);
    }

    @Test
    public void ismeretlenEszkozTorliAzAdatbazist() throws Exception {
        Kornyezet.szerver();
        // With a wrong apikey, the server answers the product request with "-1".
        Kornyezet.ujdb().getWritableDatabase().execSQL("UPDATE settings SET value = 'rossz' WHERE var = 'apikey'");
        SecurityManager regi = System.getSecurityManager();
        // the app ends its process after wiping the database: stop that exit here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Robolectric.buildActivity(Splash.class).setup();
            // The condition never holds, so the loop ends either through the exit's
            // SecurityException raised while the looper runs, or with a "timed out" failure after
            // 15 s.
            Kornyezet.varj(() -> false);
        } catch (SecurityException ex) {
            assertEquals("exit", ex.getMessage());
        } finally {
            System.setSecurityManager(regi);
        }
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabasePath("IxsaVan").exists());
        AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is left to an alarm whose pending intent starts Splash again.
        assertEquals(Splash.class.getName(), shadowOf(shadowOf(alarm).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void joJelszoval() throws Exception {
        login login = Kornyezet.szinkron();
        Kornyezet.jelszo(login, 1, 1, "1111");
        Kornyezet.kovetkezo(login, asztalvalaszt.class);
        assertEquals("Kovács Anna", beallitasok.usernev);
        assertEquals(Long.valueOf(1), beallitasok.jog_szint_id);
    }

    @Test
    public void rosszJelszoval() throws Exception {
        login login = Kornyezet.szinkron();
        Kornyezet.jelszo(login, 1, 1, "9999");
        // The password dialog is a framework AlertDialog, so only the support-library error dialog
        // ends the wait.
        Kornyezet.varj(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Hibás jelszó!", Kornyezet.uzenet());
        // A wrong password starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
