/*
 * Payment tests on FizetesActivity. rendeles sends a two-item order for table 1 through
 * RendelesTest. fizetes taps the button and builds the payment activity from the intent the order
 * screen started. Kornyezet.webvarj waits for each server round trip. gepel taps keypad views
 * found by one-character tags, sor clicks a row of a list, and fizet draws the window before
 * paying. After a payment, the result is fed back to the order screen to check what it reloads.
 */
package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import fruitserver.FruitServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment of a table's order against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FizetesTest extends Kornyezet {

    /** Chicken 2490 and a menu 3290 are sent for table 1; its order screen shows "Fizetés". */
    static FullscreenActivity rendeles() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        RendelesTest.sorok(f);
        f = RendelesTest.kuldes(f);
        assertEquals("Fizetés", f.fizetesgomb.getText().toString());
        return f;
    }

    static FizetesActivity fizetes(FullscreenActivity f) throws Exception {
        Kornyezet.koppint(f, "Fizetés");
        // peekNextStartedActivity leaves the intent queued, so the tests can later take it with
        // getNextStartedActivity and pass it to receiveResult.
        FizetesActivity fizetes = Robolectric.buildActivity(FizetesActivity.class, shadowOf(f).peekNextStartedActivity()).setup().get();
        Kornyezet.webvarj();
        return fizetes;
    }

    static void gepel(FizetesActivity fizetes, String gombok) {
        for (char c : gombok.toCharArray()) {
            // A character with no matching tag makes findViewWithTag return null, and the tap
            // throws.
            fizetes.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    static String szoveg(FizetesActivity fizetes, int id) {
        return ((android.widget.TextView) fizetes.findViewById(id)).getText().toString();
    }

    static void sor(ListView lista, int i) {
        // populateItems lays out the rows so that getChildAt can reach row i.
        shadowOf(lista).populateItems();
        lista.getChildAt(i).findViewById(R.id.col1).performClick();
    }

    /** The pay button takes taps once it is drawn, as on the screen. */
    static void fizet(FizetesActivity fizetes) throws Exception {
        View v = fizetes.getWindow().getDecorView();
        // The bitmap is only a target for the draw and is then dropped.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(fizetes.fizetesgomb.isEnabled());
        fizetes.fizetesgomb.performClick();
        Kornyezet.webvarj();
    }

    static String asztalstatus() throws Exception {
        return Kornyezet.post("asztalstatus", "");
    }

    @Test
    public void teljesFizetesForintbanKerekitve() throws Exception {
        FullscreenActivity f = rendeles();
        FizetesActivity fizetes = fizetes(f);
        // 5780 + 10% service 578 = 6358, rounded to 5 Ft: 6360
        assertEquals("6360", szoveg(fizetes, R.id.fizetendo));
        // The rounding difference appears as a last line: 6358 to 6360 is 2 Ft.
        assertEquals("Kerekítés", fizetes.termeklist.get(fizetes.termeklist.size() - 1).nev);
        assertEquals(2, fizetes.termeklist.get(fizetes.termeklist.size() - 1).ar, 0);
        gepel(fizetes, "635");
        // 6360 - 635 = 5725 is still due, so paying is not allowed yet.
        assertEquals("5725", szoveg(fizetes, R.id.fenmarado));
        assertFalse(fizetes.fizetesgomb.isEnabled());
        gepel(fizetes, "v605");
        assertEquals("57245", szoveg(fizetes, R.id.borravalo));
        gepel(fizetes, "v");
        assertEquals("0", szoveg(fizetes, R.id.borravalo));
        assertEquals("0", szoveg(fizetes, R.id.fenmarado));
        fizet(fizetes);
        assertTrue(fizetes.isFinishing());
        // A full payment leaves no open tables on the server.
        assertEquals("{\"asztalok\":[]}", asztalstatus());
        // back on the order screen the table is empty
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), 0, null);
        Kornyezet.webvarj();
        assertEquals(0, f.felutlist.size());
        assertEquals("Küldés", f.fizetesgomb.getText().toString());
    }

    @Test
    public void reszfizetesEuroban() throws Exception {
        FullscreenActivity f = rendeles();
        FizetesActivity fizetes = fizetes(f);
        // the menu is left out: 2490 + 249 service
        sor(fizetes.termeklista, 1);
        assertEquals("2740", szoveg(fizetes, R.id.fizetendo));
        // 2739 rounded to 5 Ft gives 2740, so the rounding line is 1.
        assertEquals(1, fizetes.termeklist.get(fizetes.termeklist.size() - 1).ar, 0);
        sor(fizetes.penznemlista, 1);
        sor(fizetes.penznemlista, 1);
        // tapping the chosen currency again fills the rest: 2739 / 400 = 6.85 EUR, no rounding
        assertEquals(6.85, fizetes.penznemlist.get(1).aktosszeg, 0.0001);
        assertEquals("2739", szoveg(fizetes, R.id.fizetendo));
        assertEquals("1", szoveg(fizetes, R.id.borravalo));
        fizet(fizetes);
        assertTrue(fizetes.isFinishing());
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), 0, null);
        Kornyezet.webvarj();
        // The unpaid menu stays: the order screen reloads three lines with the menu first, and the
        // table is still open on the server.
        assertEquals(3, f.felutlist.size());
        assertEquals("Napi menü", f.felutlist.get(0).nev);
        assertEquals(1, new JSONObject(asztalstatus()).getJSONArray("asztalok").length());
    }

    @Test
    public void elutasitottFizetes() throws Exception {
        FullscreenActivity f = rendeles();
        FizetesActivity fizetes = fizetes(f);
        gepel(fizetes, "6360");
        // meanwhile another device voids the chicken
        Kornyezet.post("fruitstorno", "{\"asztalrendelesid\":" + f.asztalrendelesid + ",\"rendelesid\":" + f.felutlist.get(0).rendelesid + ",\"gepid\":7,\"apikey\":\"teszt-apikey-7f3a\"}");
        fizet(fizetes);
        // The refusal is shown and the activity stays open, so the same screen can try again.
        assertEquals("Fizettetés sikertelen!\r\nA tétel nem található!", Kornyezet.uzenet());
        FruitServer.start().stop();
        // With the server stopped, the retry fails at the connection and gets the other message.
        fizet(fizetes);
        assertEquals("Hiba történt fizettetés közben, nincs szerver kapcsolat!", Kornyezet.uzenet());
    }
}
