package hu.ixsavan.fruitsysorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=Inditas): the stub server with the settings a QR scan of it stores,
 * then Splash syncs until the login screen shows. Each screen reached is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inditas {

    @Test
    public void indit() throws Exception {
        Kornyezet.szerver();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        kep(splash, "1-splash");
        kep(Kornyezet.kovetkezo(splash, login.class), "2-login");
    }

    static void kep(Activity activity, String nev) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/" + nev + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
