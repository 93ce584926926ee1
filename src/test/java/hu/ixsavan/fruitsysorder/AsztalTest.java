/*
 * Robolectric tests of asztalvalaszt built on the Kornyezet fixture. Each test starts from
 * Kornyezet.asztalok(1, 1, "1111"). Orders are posted to the server as if from another device,
 * then the screen is refreshed and the test waits for it. Tables are found in the view tree by
 * name with asztal, and rights are probed with jog, which calls asztalbelep and reads either the
 * started intent or the message shown.
 */
package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The table screen against the stub server: floors, status, search, virtual tables, rights. */
@RunWith(RobolectricTestRunner.class)
public class AsztalTest extends Kornyezet {

    /** An order sent from another device: one mineral water in the given course. */
    static void rendeles(long asztalid, String asztalnev, int kor) throws Exception {
        // Each order is one piece of packaging 201 for guest 0, with no menu and no modifiers;
        // only the table, its name and the course vary. A negative asztalid sends a virtual table.
        Kornyezet.post("fruitorder", "{\"asztalid\":" + asztalid + ",\"asztalnev\":\"" + asztalnev + "\",\"gepid\":7,\"apikey\":\"teszt-apikey-7f3a\","
                + "\"rendelesek\":[{\"termekkiszerelesid\":201,\"darab\":1,\"kor\":" + kor + ",\"vendeg\":0,\"menu_id\":null,\"modositok\":[]}]}");
    }

    /**
     * Depth-first search from v: the first CustomRelativeLayout whose nev matches is returned, or
     * null when none does.
     */
    static CustomRelativeLayout asztal(View v, String nev) {
        if (v instanceof CustomRelativeLayout && ((CustomRelativeLayout) v).nev.equals(nev)) return (CustomRelativeLayout) v;
        // Views that are not ViewGroups fail the instanceof test, so leaves add no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CustomRelativeLayout talalt = asztal(((ViewGroup) v).getChildAt(i), nev);
            if (talalt != null) return talalt;
        }
        return null;
    }

    @Test
    public void emeletenAsztaltNyit() throws Exception {
        asztalvalaszt a = Kornyezet.asztalok(1, 1, "1111");
        rendeles(1, "1. asztal", 0);
        rendeles(3, "Kőasztal", 2);
        rendeles(-1, "Vendég X", 0);
        // what onResume does on coming back to the screen
        a.asztalfeltolt();
        // Waits for the one virtual table, because the lists fill only after the server answers.
        Kornyezet.varj(() -> a.virtualisok.size() == 1);
        // an open order is blue (1), one with a course waiting green (2), the virtual table is listed
        assertEquals(1, a.asztallist.get(0).tipus1);
        assertEquals(2, a.asztallist.get(1).tipus2);
        assertEquals(1, asztal(a.pview, "1. asztal").status);
        assertEquals("Vendég X", a.asztallist.get(1).nev3);
        assertEquals(2, asztal(a.pview, "Kőasztal").status);
        // the floor map's background image lies under its tables
        ImageView kep = (ImageView) ((ViewGroup) a.pview.findViewById(R.id.valoditerkep)).getChildAt(0);
        assertEquals(R.drawable.asztalhatter, shadowOf(kep.getDrawable()).getCreatedFromResId());

        // Paging the floor map changes the floor: page 1 is floor 2, which is stored both in
        // beallitasok and in settings.
        a.pview.setCurrentItem(1);
        assertEquals(2, beallitasok.aktemelet);
        assertEquals("2", beallitas("aktemelet"));
        assertEquals("Terasz 1", a.asztallist.get(0).nev1);
        // Back to the first floor so that the table searched for next is on the page shown.
        a.pview.setCurrentItem(0);

        asztal(a.pview, "1. asztal").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("asztalid", 0));
        assertEquals("1. asztal", intent.getStringExtra("asztalnev"));
        // The fixture's level and rights let this waiter take payment, so the flag is 1.
        assertEquals(1, intent.getIntExtra("vanfizettetesjog", -1));

        Kornyezet.koppint(a, "Kilépés");
        assertTrue(a.isFinishing());
        // Leaving must also stop the screen's timer.
        assertTrue(Kornyezet.bezarvaOraAll(a, a.timer));
    }

    @Test
    public void keresesEkezetNelkul() throws Exception {
        asztalvalaszt a = Kornyezet.asztalok(1, 1, "1111");
        Kornyezet.koppint(a, "Keresés");
        // The search view is stored as view 1 in settings, and Vissza stores 0 again.
        assertEquals("1", beallitas("aktasztalnezet"));
        // Search ignores accents: "ko" finds "Kőasztal", and a single match leaves the row's other
        // slots empty.
        a.keresesmezo.setText("ko");
        assertEquals(1, a.asztallist.size());
        assertEquals("Kőasztal", a.asztallist.get(0).nev1);
        assertNull(a.asztallist.get(0).nev2);
        Kornyezet.koppint(a, "Vissza");
        assertEquals("0", beallitas("aktasztalnezet"));
        assertEquals(View.INVISIBLE, a.kereses.getVisibility());
        assertEquals("1. asztal", a.asztallist.get(0).nev1);
    }

    @Test
    public void virtualisAsztal() throws Exception {
        asztalvalaszt a = Kornyezet.asztalok(1, 1, "1111");
        // The empty name is tried first; only the second, named one may start the order screen.
        for (String nev : new String[]{"", "Vendég 7"}) {
            Kornyezet.koppint(a, "+");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(nev);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets work posted by the click run before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Virtual tables open with asztalid -1 and the typed name.
        assertEquals(-1L, intent.getLongExtra("asztalid", 0));
        assertEquals("Vendég 7", intent.getStringExtra("asztalnev"));
        // the empty name opened nothing
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** What asztalbelep lets the waiter do: -1 forbidden, else vanfizettetesjog. */
    static int jog(asztalvalaszt a, long szint, String jogok, long asztalid) {
        // Sets the session rights directly, so each call tests one level and one rights string
        // without logging in again.
        beallitasok.jog_szint_id = szint;
        beallitasok.jogok = jogok;
        // Clearing dialogs keeps an earlier message from being read as this call's answer.
        ShadowDialog.reset();
        a.asztalbelep(asztalid, "x", null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // -2 marks an intent without the extra, which no assertion expects.
        if (intent != null) return intent.getIntExtra("vanfizettetesjog", -2);
        assertEquals("Nincs jogosultsága!", Kornyezet.uzenet());
        return -1;
    }

    @Test
    public void jogok() throws Exception {
        asztalvalaszt a = Kornyezet.asztalok(1, 1, "1111");
        // Sixty '1' characters, so no position of jogok withholds anything.
        String mind = new String(new char[60]).replace('\0', '1');
        // table 2: level 3 is forbidden; table 4: only level 1 may open; table 6: levels 1 to 3 may
        // open, only level 1 takes payment
        assertEquals(-1, jog(a, 3, mind, 2));
        assertEquals(1, jog(a, 2, mind, 2));
        assertEquals(-1, jog(a, 2, mind, 4));
        assertEquals(1, jog(a, 1, mind, 4));
        assertEquals(0, jog(a, 2, mind, 6));
        assertEquals(1, jog(a, 1, mind, 6));
        // a '0' at position 0 or 51 of jogok withholds payment everywhere
        assertEquals(0, jog(a, 1, "0" + mind.substring(1), 1));
        assertEquals(0, jog(a, 1, mind.substring(0, 51) + "0" + mind.substring(52), 1));
        // An empty jogok withholds nothing, so payment stays allowed.
        assertEquals(1, jog(a, 1, "", 1));
    }
}
