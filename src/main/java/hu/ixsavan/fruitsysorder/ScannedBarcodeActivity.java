/*
 * Runs a camera preview through a QR decoder until a frame yields a three-part setup text. It
 * writes that text to the settings table and hands over to Splash. onResume opens the camera once
 * CAMERA permission is held; otherwise it asks, and onRequestPermissionsResult opens the camera.
 * onPause releases it. The preview needs both an open camera and a ready surface, so kamerainditas
 * and surfaceCreated both call elonezet, and whichever runs second starts it. Each frame goes from
 * onPreviewFrame to the shared QRCodeReader and, once decoded, to beolvasva, which stops the
 * camera before leaving.
 */
package hu.ixsavan.fruitsysorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * First-run setup: reads the server's QR code "serverip,gepid,apikey" from the camera preview,
 * stores it in the settings table and restarts through Splash. "Kézi beállítás" opens settings.
 */
public class ScannedBarcodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Shared database helper; beolvasva shadows this name with a local SQLiteDatabase.
     */
    public DB db;
    SurfaceView surfaceView;
    Camera camera;
    /**
     * One reader is reused for every frame, so onPreviewFrame resets it after each attempt.
     */
    QRCodeReader olvaso = new QRCodeReader();
    /**
     * Request code that onRequestPermissionsResult compares to tell its own camera request from
     * any other.
     */
    static final int KAMERA_ENGEDELY = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and full-screen settings come before setContentView, since window features
        // can't be requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scanned_barcode);
        db = DB.getInstance(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // With this callback, surfaceCreated can start the preview when the camera was opened
        // before the surface existed.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the camera is reopened after each release in onPause;
        // kamerainditas does nothing if the camera is already open.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            kamerainditas();
        } else {
            // No camera is opened here; only a granted answer in onRequestPermissionsResult opens
            // it. After a denial there is no preview, but kezibeallitasclick still works.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, KAMERA_ENGEDELY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (a cancelled request) or a denial is ignored.
        if (requestCode == KAMERA_ENGEDELY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            kamerainditas();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        kameraleallitas();
    }

    /**
     * Can be called repeatedly: nulling camera makes later calls harmless and lets kamerainditas
     * open it anew. The callback is removed first so no frame reaches onPreviewFrame during
     * release.
     */
    void kameraleallitas() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera with this activity as the preview callback. The preview starts here if the
     * surface is already there, else in surfaceCreated.
     */
    void kamerainditas() {
        try {
            // Stops a second open when both onResume and onRequestPermissionsResult call this.
            if (camera == null) {
                camera = Camera.open();
                camera.setPreviewCallback(this);
                // If the surface isn't valid yet, surfaceCreated starts the preview later.
                Surface surface = surfaceView.getHolder().getSurface();
                if (surface != null && surface.isValid()) {
                    elonezet(surfaceView.getHolder());
                }
            }
        } catch (Exception ex) {
            // Failures, such as a camera held by another app, are only logged, and the screen
            // stays without a preview.
            hiba(ex);
        }
    }

    void elonezet(SurfaceHolder holder) {
        try {
            // surfaceCreated may run before the camera is open; then nothing happens here and
            // kamerainditas starts the preview.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        elonezet(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Every preview frame (NV21: its first width*height bytes are the brightness) is searched for a
     * QR code. A frame without one is dropped and scanning goes on.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // The size is read from the camera on every frame, so the source matches whatever
            // preview size is set (320x240 in BeallitasTest).
            Camera.Size meret = camera.getParameters().getPreviewSize();
            // Only the luminance plane is used, cropped from (0,0) to the full size with no
            // mirroring. For 320x240 that is the first 76800 bytes of a 115200-byte frame.
            PlanarYUVLuminanceSource forras = new PlanarYUVLuminanceSource(data, meret.width, meret.height, 0, 0, meret.width, meret.height, false);
            beolvasva(olvaso.decode(new BinaryBitmap(new HybridBinarizer(forras))).getText());
        } catch (ReaderException ex) {
            // no readable code in this frame
        } finally {
            // Reset after success or failure so the next frame starts without state from this one.
            olvaso.reset();
        }
    }

    /**
     * Takes "serverip,gepid,apikey". Any other text, or a gepid that is not a number, is ignored.
     */
    public void beolvasva(String szoveg) {
        // split drops trailing empty parts, so "a,1," gives two parts and is rejected; a comma
        // inside the apikey also changes the count.
        String[] reszek = szoveg.split(",");
        if (reszek.length != 3) return;
        Integer gepid;
        try {
            // trim lets " 12 " become 12; text such as "hét" throws and the frame is ignored.
            gepid = Integer.parseInt(reszek[1].trim());
        } catch (NumberFormatException ex) {
            return;
        }
        SQLiteDatabase db = this.db.getWritableDatabase();
        // These are UPDATEs only: the serverip, gepid and apikey rows must already exist in
        // settings, or nothing is stored.
        db.execSQL("UPDATE settings SET value = ? WHERE var = 'serverip'", new Object[]{reszek[0].trim()});
        db.execSQL("UPDATE settings SET value = ? WHERE var = 'gepid'", new Object[]{gepid});
        db.execSQL("UPDATE settings SET value = ? WHERE var = 'apikey'", new Object[]{reszek[2].trim()});
        // Stopping here keeps later frames from calling beolvasva again before onPause runs.
        kameraleallitas();
        startActivity(new Intent(this, Splash.class));
        finish();
    }

    /**
     * Opens manual settings without finishing the scanner; its onPause then releases the camera.
     */
    public void kezibeallitasclick(View v) {
        startActivity(new Intent(this, settings.class));
    }

    public void hiba(Exception ex) {
        // String.valueOf logs "null" for an exception with no message.
        Log.d("Scanner", String.valueOf(ex.getMessage()));
    }
}
