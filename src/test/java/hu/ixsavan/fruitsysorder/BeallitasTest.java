/*
 * Tests the first-run path, each on a fresh database from Kornyezet.ujdb. Splash sends an empty
 * database to the scanner. A painted frame drives the QR decode. Without permission the camera
 * stays closed. The manual settings screen saves and restarts Splash. mutat draws a QR code into
 * the luminance plane of an NV21 buffer and feeds it to the shadow camera's preview callback, the
 * same route a real frame takes into onPreviewFrame.
 */
package hu.ixsavan.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First-run setup: Splash hands over to the QR scanner, which stores the server, or to settings. */
@RunWith(RobolectricTestRunner.class)
public class BeallitasTest extends Kornyezet {

    @Test
    public void uresAdatbazisnalAKameraNyilik() throws Exception {
        Kornyezet.ujdb();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(ScannedBarcodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A preview frame (NV21, 320x240) showing the QR code of the text. */
    static void mutat(ScannedBarcodeActivity scanner, String szoveg) throws Exception {
        // The size is set on the camera so that onPreviewFrame reads 320x240 back from its
        // parameters and matches this buffer.
        Camera.Parameters p = scanner.camera.getParameters();
        p.setPreviewSize(320, 240);
        scanner.camera.setParameters(p);
        BitMatrix qr = new QRCodeWriter().encode(szoveg, BarcodeFormat.QR_CODE, 320, 240);
        // NV21 holds width*height luminance bytes plus half that again for colour: 76800 + 38400 =
        // 115200. The colour part stays zero.
        byte[] kep = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Dark modules become 0 and light ones 255; (byte) 255 is stored as -1 but keeps
                // the bits 0xFF.
                kep[y * 320 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(scanner.camera).invokePreviewCallback(kep);
    }

    @Test
    public void qrKodbolBeallit() throws Exception {
        Kornyezet.ujdb();
        // Granting first makes onResume open the camera, which mutat needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        // a code that is no server setting is passed over, and scanning goes on
        mutat(scanner, "127.0.0.1,hét,kulcs");
        // serverip is still null because no update ran.
        assertNull(beallitas("serverip"));
        assertFalse(scanner.isFinishing());
        mutat(scanner, "192.0.2.15,12,titkos-kulcs");
        assertEquals("192.0.2.15", beallitas("serverip"));
        assertEquals("12", beallitas("gepid"));
        assertEquals("titkos-kulcs", beallitas("apikey"));
        // The good code stores all three values and restarts through Splash.
        assertEquals(Splash.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void kameraEngedelytKer() throws Exception {
        Kornyezet.ujdb();
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        // Without permission onResume only asks for it, so no camera is opened.
        assertNull(scanner.camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void keziBeallitas() throws Exception {
        Kornyezet.ujdb();
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        Kornyezet.koppint(scanner, "Kézi beállítás");
        settings settings = Robolectric.buildActivity(settings.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.tszam)).setText("9");
        ((EditText) settings.findViewById(R.id.tszerverip)).setText("192.0.2.20");
        // Saving must store serverip and gepid and restart through Splash, as the QR path does.
        Kornyezet.koppint(settings, "Mentés");
        assertEquals("192.0.2.20", beallitas("serverip"));
        assertEquals("9", beallitas("gepid"));
        assertEquals(Splash.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
