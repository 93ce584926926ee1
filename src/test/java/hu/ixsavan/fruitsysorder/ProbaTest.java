package hu.ixsavan.fruitsysorder;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbaTest {
    @Test
    public void proba() throws Exception {
        asztalvalaszt a = Kornyezet.asztalok(1, 1, "1111");
        Kornyezet.varj(() -> a.asztallist.size() > 0);
        Inditas.kep(a, "p-asztal");
        a.keresesclick(null);
        a.keresesmezo.setText("ko");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("LISTA " + a.asztallist.size() + " " + a.asztallist.get(0).nev1 + " " + a.asztallist.get(0).nev2);
        Inditas.kep(a, "p-kereses");
    }
}
