package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First-run setup: with no server set, Splash hands over to the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class BeallitasTest {

    @Test
    public void uresAdatbazisnalAKameraNyilik() throws Exception {
        Kornyezet.ujdb();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(ScannedBarcodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
