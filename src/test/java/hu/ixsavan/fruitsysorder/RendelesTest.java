/*
 * Drives the order screen (FullscreenActivity) of one table through Robolectric against the local
 * server. Each test opens table 1 with Kornyezet.asztal, which syncs, logs in the first waiter and
 * waits for the table's earlier orders, then taps views by their shown text and checks the order
 * lines in felutlist. gombok reads the product grid from the screen's termeklista. modositok,
 * darab and ment drive the modifier screen, which is started for a result, and hand its result
 * back by hand. sorok and kuldes put ready-made lines on the screen, send them and reopen the
 * table, so the tests can check what the server kept.
 */
package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The order screen of a table against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RendelesTest extends Kornyezet {

    /** The names on the product grid, in order. */
    static String gombok(FullscreenActivity f) {
        ArrayList<String> nevek = new ArrayList<String>();
        // Each grid row carries up to three tile names; a null slot is skipped, so a row with two
        // products adds two names.
        for (termektype t : f.termeklista) {
            for (String nev : new String[]{t.nev1, t.nev2, t.nev3}) if (nev != null) nevek.add(nev);
        }
        return String.join(",", nevek);
    }

    /**
     * Advances the main looper's clock by ms and runs the posts that fall due; no real time
     * passes, unlike Thread.sleep.
     */
    static void var(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void kategoriakTermekekKereses() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        // No category is chosen yet, so the grid has no tiles and the join gives an empty string.
        assertEquals("", gombok(f));
        Kornyezet.koppint(f, "Ételek");
        // sub-categories first, then the category's own products
        assertEquals("Főételek,Levesek,Napi menü,Túrós csusza", gombok(f));
        Kornyezet.koppint(f, "Levesek");
        // Inside a sub-category, a "Vissza" tile leads the grid.
        assertEquals("Vissza,Gulyásleves,Húsleves", gombok(f));
        Kornyezet.koppint(f, "Vissza");
        assertEquals("Főételek,Levesek,Napi menü,Túrós csusza", gombok(f));
        Kornyezet.koppint(f, "Keresés");
        // Setting the text starts the search; the upper-case, unaccented "GULYAS" must still find
        // "Gulyásleves".
        f.keresesmezo.setText("GULYAS");
        assertEquals("Gulyásleves", gombok(f));
        Kornyezet.koppint(f, "Gulyásleves");
        assertEquals("Gulyásleves", f.felutlist.get(0).nev);
        // ar is a double, so it is compared with a delta of 0.
        assertEquals(1290, f.felutlist.get(0).ar, 0);
        // the tap clears the search text but leaves the results
        assertEquals("", f.keresesmezo.getText().toString());
        assertEquals("Gulyásleves", gombok(f));
    }

    @Test
    public void gyorsKoppintasokEgySorba() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        Kornyezet.koppint(f, "Desszertek");
        Kornyezet.koppint(f, "Somlói galuska");
        Kornyezet.koppint(f, "Somlói galuska");
        // a tap within 1.5 s of the one before adds to the line
        assertEquals(1, f.felutlist.size());
        assertEquals(2, f.felutlist.get(0).darab, 0);
        // The tile is found by its product name; its darabmezo shows the count of the quick taps.
        TextView darab = ((FruitTextView) Kornyezet.keres(f.getWindow().getDecorView(), "Somlói galuska")).darabmezo;
        assertEquals("2", darab.getText().toString());
        // The looper clock clears the count shown on the tile after 1.5 s.
        var(1500);
        assertEquals("", darab.getText().toString());
        // Real time must pass too before the next tap falls outside the window, so the test sleeps
        // 1.6 s as well as moving the looper clock.
        Thread.sleep(1600);
        Kornyezet.koppint(f, "Somlói galuska");
        assertEquals(2, f.felutlist.size());
        // another course within the window starts a line of its own
        f.aktkor = 2;
        Kornyezet.koppint(f, "Somlói galuska");
        assertEquals(3, f.felutlist.size());
        assertEquals(2, f.felutlist.get(2).kor);
    }

    static modositok modositok(FullscreenActivity f) {
        // Takes the request that the tap on a product with modifiers started for a result.
        // Building the screen through felepit puts it in kepernyok, so its clock timer is stopped
        // after the test.
        ShadowActivity.IntentForResult kert = shadowOf(f).getNextStartedActivityForResult();
        return Kornyezet.felepit(modositok.class, kert.intent);
    }

    /** Taps + or - in the row of the modifier. */
    static void darab(modositok m, String modosito, int gomb) {
        // The list has no rows until populateItems lays them out, and keres only searches laid-out
        // views.
        shadowOf(m.modosView).populateItems();
        View v = Kornyezet.keres(m.modosView, modosito);
        while (v.getParent() != m.modosView) v = (View) v.getParent();
        v.findViewById(gomb).performClick();
    }

    static void ment(FullscreenActivity f, modositok m) {
        Kornyezet.koppint(m, "Mentés");
        // Robolectric does not return the result on its own: the modifier screen's result code and
        // intent are handed to the order screen against the request it started.
        shadowOf(f).receiveResult(shadowOf(f).peekNextStartedActivity(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // Destroying the closed modifier screen must also cancel its timer; bezarvaOraAll checks
        // this by scheduling on the timer.
        assertTrue(Kornyezet.bezarvaOraAll(m, m.timer));
    }

    static String modosok(felutestype sor) {
        ArrayList<String> nevek = new ArrayList<String>();
        // Each modifier gives name "x" count, so Rizs with count 1 reads "Rizsx1".
        for (modositotype m : sor.modosok) nevek.add(m.modosito_nev + "x" + m.darab);
        return String.join(",", nevek);
    }

    @Test
    public void modositok() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        Kornyezet.koppint(f, "Ételek");
        Kornyezet.koppint(f, "Főételek");
        Kornyezet.koppint(f, "Sült csirke");
        modositok m = modositok(f);
        // Köret: exactly one; Szósz: at most two
        assertFalse(m.tmodment.isEnabled());
        // With no side dish, saving is off; one Rizs meets the rule, and a second side dish turns
        // it off again.
        darab(m, "Rizs", R.id.tplusz);
        assertTrue(m.tmodment.isEnabled());
        darab(m, "Hasábburgonya", R.id.tplusz);
        assertFalse(m.tmodment.isEnabled());
        darab(m, "Hasábburgonya", R.id.tminusz);
        darab(m, "Ketchup", R.id.tplusz);
        darab(m, "Majonéz", R.id.tplusz);
        // A third sauce goes over the limit of two, and removing Tejföl brings saving back.
        darab(m, "Tejföl", R.id.tplusz);
        assertFalse(m.tmodment.isEnabled());
        darab(m, "Tejföl", R.id.tminusz);
        assertTrue(m.tmodment.isEnabled());
        m.megjegyzesmezo.setText("jól átsütve");
        ment(f, m);
        felutestype sor = f.felutlist.get(0);
        assertEquals("Rizsx1,Ketchupx1,Majonézx1", modosok(sor));
        assertEquals("jól átsütve", sor.extra_modos);
        assertEquals(2690, sor.getosszeg(), 0);

        // "Módosítók" edits the selected line, starting from its counts
        Kornyezet.koppint(f, "Módosítók");
        m = modositok(f);
        // The modifier screen is told which line it edits (index 0). Saving then changes that line
        // instead of adding one, so the size stays 1.
        assertEquals(0, m.index);
        darab(m, "Majonéz", R.id.tminusz);
        ment(f, m);
        assertEquals(1, f.felutlist.size());
        assertEquals("Rizsx1,Ketchupx1", modosok(f.felutlist.get(0)));
    }

    @Test
    public void menuOsszeallitas() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        Kornyezet.koppint(f, "Ételek");
        Kornyezet.koppint(f, "Napi menü");
        // A menu category shows its own view, and its grid offers the choices of the first course.
        assertEquals(View.VISIBLE, f.menukatView.getVisibility());
        assertEquals("Gulyásleves,Húsleves", gombok(f));
        Kornyezet.koppint(f, "Gulyásleves");
        // Picking the soup moves to the next course (selectedindex 1), whose choices are the
        // mains.
        assertEquals(1, f.menu_katadapter.selectedindex);
        assertEquals("Rántott sajt,Sült csirke", gombok(f));
        Kornyezet.koppint(f, "Rántott sajt");
        // The last choice completes the menu as three lines: the head "Napi menü" line and the two
        // chosen dishes.
        assertEquals(3, f.felutlist.size());
        felutestype menu = f.felutlist.get(0);
        assertEquals("Napi menü", menu.nev);
        assertEquals(1, menu.fomenu);
        // Only the head line carries the menu's price (fomenu 1). The sub-lines (almenu 1) cost 0
        // and share its menu_id object, a negative number while the menu is unsent.
        assertEquals(3290, menu.ar, 0);
        assertTrue(menu.menu_id < 0);
        for (int i = 1; i < 3; i++) {
            assertSame(menu.menu_id, f.felutlist.get(i).menu_id);
            assertEquals(1, f.felutlist.get(i).almenu);
            assertEquals(0, f.felutlist.get(i).ar, 0);
        }
        assertEquals("Rántott sajt", f.felutlist.get(2).nev);
        // Once the menu is complete, the screen goes back to the normal category view.
        assertEquals(View.VISIBLE, f.katView.getVisibility());
        // back leaves a menu half put together
        Kornyezet.koppint(f, "Napi menü");
        Kornyezet.koppint(f, "Vissza");
        assertEquals(View.INVISIBLE, f.menukatView.getVisibility());
        assertEquals(3, f.felutlist.size());
        assertFalse(f.isFinishing());
    }

    static void ikon(Activity a, int lista, String tag) {
        ((ViewGroup) a.findViewById(lista)).findViewWithTag(tag).performClick();
    }

    @Test
    public void korokEsVendegek() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        ViewPager lapok = f.findViewById(R.id.pager);
        // Page 1 of the pager holds the course icons and page 2 the guest icons; the page is set
        // before an icon is tapped.
        lapok.setCurrentItem(1);
        ikon(f, R.id.korikonok, "2");
        assertEquals(2, f.aktkor);
        assertEquals(Color.parseColor("#1059FF"), ((TextView) ((ViewGroup) f.findViewById(R.id.korikonok)).findViewWithTag("2")).getCurrentTextColor());
        Kornyezet.koppint(f, "Desszertek");
        Kornyezet.koppint(f, "Somlói galuska");
        lapok.setCurrentItem(2);
        ikon(f, R.id.vendegikonok, "3");
        Kornyezet.koppint(f, "Gundel palacsinta");
        assertEquals(2, f.felutlist.get(1).kor);
        assertEquals(3, f.felutlist.get(1).vendeg);
        // the markers of a line change its course and guest
        var(20);
        shadowOf(f.pwa.LW4).populateItems();
        // Row 0 of LW4 is the first line, and its vendeg5 marker sets guest 5.
        f.pwa.LW4.getChildAt(0).findViewById(R.id.vendeg5).performClick();
        lapok.setCurrentItem(1);
        var(20);
        shadowOf(f.pwa.LW3).populateItems();
        f.pwa.LW3.getChildAt(0).findViewById(R.id.kor3).performClick();
        assertEquals(3, f.felutlist.get(0).kor);
        assertEquals(5, f.felutlist.get(0).vendeg);
        var(20);
        // After a short wait, the marker of the line's course shows "●".
        assertEquals("●", ((TextView) f.pwa.LW3.getChildAt(0).findViewById(R.id.kor3)).getText().toString());
        // the page is remembered: the screen opens on it next time
        FullscreenActivity ujra = Robolectric.buildActivity(FullscreenActivity.class, f.getIntent()).setup().get();
        assertEquals(1, ((ViewPager) ujra.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("1", beallitas("aktnezet"));
    }

    static felutestype sor(long termekkiszerelesid, long termekid, String nev, double ar, int kor, int vendeg) {
        // Builds an unsent line with count 1, no modifiers and no menu.
        felutestype sor = new felutestype();
        sor.termekkiszerelesid = termekkiszerelesid;
        sor.termekid = termekid;
        sor.nev = nev;
        sor.ar = ar;
        sor.darab = 1;
        sor.kor = kor;
        sor.vendeg = vendeg;
        return sor;
    }

    /** Lines as the screen makes them: chicken with rice and a note, a menu of three lines. */
    static void sorok(FullscreenActivity f) {
        felutestype csirke = sor(207, 107, "Sült csirke", 2490, 2, 1);
        modositotype rizs = new modositotype();
        rizs.modositoid = 4L;
        rizs.modcsoportid = 1L;
        rizs.modosito_nev = "Rizs";
        rizs.darab = 1;
        csirke.modosok.add(rizs);
        csirke.extra_modos = "jól átsütve";
        // A negative menu_id, as the screen uses for a menu not yet sent.
        Long menu_id = -1L;
        felutestype[] menu = {sor(212, 112, "Napi menü", 3290, 0, 2), sor(205, 105, "Gulyásleves", 0, 0, 2), sor(208, 108, "Rántott sajt", 0, 0, 2)};
        for (felutestype m : menu) m.menu_id = menu_id;
        menu[0].fomenu = 1;
        menu[1].almenu = 1;
        menu[2].almenu = 1;
        f.felutlist.add(csirke);
        for (felutestype m : menu) f.felutlist.add(m);
    }

    /** Sends the lines; the screen closes, and the table is opened again. */
    static FullscreenActivity kuldes(FullscreenActivity f) throws Exception {
        // Sending finishes the screen once the answer is handled. The screen is built again from
        // the same intent, and the second wait lets it load the lines just sent.
        Kornyezet.koppint(f, "Küldés");
        Kornyezet.webvarj();
        assertTrue(f.isFinishing());
        FullscreenActivity ujra = Robolectric.buildActivity(FullscreenActivity.class, f.getIntent()).setup().get();
        Kornyezet.webvarj();
        return ujra;
    }

    @Test
    public void kuldesEsKorabbiRendelesek() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        Kornyezet.koppint(f, "Küldés");
        Kornyezet.webvarj();
        // An empty order is refused with this message, and the screen stays open.
        assertEquals("Nincs rendelhető tétel!", Kornyezet.uzenet());
        assertFalse(f.isFinishing());
        sorok(f);
        f = kuldes(f);

        // Asks the server for the table's lines as another device would, with the credentials of
        // the registered device.
        JSONObject elozo = new JSONObject(Kornyezet.post("fruithistory", "{\"asztalid\":1,\"asztalnev\":\"1. asztal\",\"gepid\":7,\"apikey\":\"teszt-apikey-7f3a\"}"));
        JSONArray tetelek = elozo.getJSONArray("termekek");
        assertEquals(4, tetelek.length());
        assertEquals("Rizs", tetelek.getJSONObject(0).getJSONArray("modositok").getJSONObject(0).getString("modosito_nev"));
        assertEquals(tetelek.getJSONObject(1).getLong("rendelesid"), tetelek.getJSONObject(3).getLong("menu_id"));

        assertEquals(elozo.getLong("asztalrendelesid"), f.asztalrendelesid);
        assertEquals(4, f.felutlist.size());
        felutestype csirke = f.felutlist.get(0);
        // Lines loaded from the server are marked with elozorendeles 1, and keep their course,
        // guest, note and modifiers.
        assertEquals(1, csirke.elozorendeles);
        assertEquals(2, csirke.kor);
        assertEquals(1, csirke.vendeg);
        assertEquals("jól átsütve", csirke.extra_modos);
        assertEquals("Rizs", csirke.modosok.get(0).modosito_nev);
        assertEquals(1, f.felutlist.get(2).almenu);
        // nothing is left to send: the button takes payment
        assertEquals("Fizetés", f.fizetesgomb.getText().toString());
    }

    @Test
    public void stornoEsKovetkezoKor() throws Exception {
        FullscreenActivity f = Kornyezet.asztal(1, "1. asztal");
        sorok(f);
        f = kuldes(f);
        // a sent sub-menu line is voided with its whole menu
        shadowOf(f.pwa.LW2).populateItems();
        // Row 2 of LW2 is a sent sub-menu line; clicking its col2 selects it for the storno.
        f.pwa.LW2.getChildAt(2).findViewById(R.id.col2).performClick();
        Kornyezet.koppint(f, "Storno");
        Kornyezet.webvarj();
        // A second wait lets requests queued while the first answer was handled be answered too.
        Kornyezet.webvarj();
        assertEquals(1, f.felutlist.size());
        assertEquals("Sült csirke", f.felutlist.get(0).nev);
        // an unsent line is just removed
        Kornyezet.koppint(f, "Italok");
        Kornyezet.koppint(f, "Üdítők");
        Kornyezet.koppint(f, "Kóla");
        assertEquals(2, f.felutlist.size());
        // The unsent Kóla line goes with no server round trip: no wait comes before the check.
        Kornyezet.koppint(f, "Storno");
        assertEquals(1, f.felutlist.size());

        // The server's called course starts at 0. The lowest course above it among the unpaid
        // lines is the chicken's 2, so course 2 is called. The second call finds no line above 2.
        Kornyezet.koppint(f, "Következő kör");
        Kornyezet.webvarj();
        assertEquals("2. kör elindítva!", Kornyezet.uzenet());
        Kornyezet.koppint(f, "Következő kör");
        Kornyezet.webvarj();
        assertEquals("Nincs következő kör!", Kornyezet.uzenet());
    }
}
