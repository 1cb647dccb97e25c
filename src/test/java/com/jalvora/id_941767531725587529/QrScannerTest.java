/*
 * Drives the QR scanner module with camera frames built in the test and checks the Intent it
 * starts for each kind of decoded text. Setup grants the camera permission, launches the app,
 * chooses module 111, and keeps its ZXingScannerView and an opened Camera. scan() starts the
 * camera and passes a ZXing QR matrix to show(). show() renders the matrix into an NV21 frame and
 * hands it to onPreviewFrame, lets the app run, and returns the next started activity, or null
 * when none was started. The last test narrows the module's allowed types by saving a new module
 * definition and redrawing the fragment.
 */
package com.jalvora.id_941767531725587529;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.scanner.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M12: the QR module decodes camera frames and acts by the type of the code when the module allows it
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    /**
     * Preview size for every frame. The code is drawn as a HEIGHT by HEIGHT square, so it fits the
     * shorter side.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private Activity activity;
    private Fragment scanner;
    private ZXingScannerView view;
    private Camera camera;

    @Before
    public void openScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.choose(activity, "111");
        AppRunner.idle(10);
        scanner = activity.getFragmentManager().findFragmentByTag("111");
        view = NavigationModesTest.find(scanner.getView(), ZXingScannerView.class);
        // show() sets the preview size on this camera before each frame, because onPreviewFrame
        // receives the frame together with the camera.
        camera = Camera.open();
    }

    /** A camera preview frame (NV21) showing the QR code of the text, as the camera delivers it */
    private Intent scan(String text) throws Exception {
        view.startCamera();
        return show(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, HEIGHT, HEIGHT));
    }

    /** The camera delivers a preview frame (NV21) showing the code */
    private Intent show(BitMatrix code) throws Exception {
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane.
        // That is 320 * 240 = 76800 luminance bytes plus 38400 chroma bytes, 115200 in all.
        // Filling everything with 128 leaves the chroma neutral, and the loop then overwrites only
        // the luminance part.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Centres the square code horizontally: (320 - 240) / 2 = 40, so code pixels fill columns
        // 40 to 279 and the rest of each row is white.
        int left = (WIDTH - HEIGHT) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean black = x >= left && x < left + HEIGHT && code.get(x - left, y);
                // Dark modules get luminance 0 and all other pixels 255, which gives the decoder
                // full contrast.
                frame[y * WIDTH + x] = (byte) (black ? 0 : 255);
            }
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        view.onPreviewFrame(frame, camera);
        AppRunner.idle(3);
        // Null when the frame started no activity; the refusal checks rely on this.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aScannedWebAddressOpensTheBrowser() throws Exception {
        Intent browser = scan("https://example.org/qr");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/qr"), browser.getData());
    }

    @Test
    public void aBarcodeThatIsNoQrCodeLeavesTheScannerScanning() throws Exception {
        view.startCamera();
        // A Code 128 barcode of the same size starts nothing. The QR frame that follows, on the
        // same running camera, must still decode, which shows the barcode did not stop scanning.
        assertNull(show(new Code128Writer().encode("4006381333931", BarcodeFormat.CODE_128, HEIGHT, HEIGHT)));
        Intent browser = show(new QRCodeWriter().encode("https://example.org/qr", BarcodeFormat.QR_CODE, HEIGHT, HEIGHT));
        assertEquals(Uri.parse("https://example.org/qr"), browser.getData());
    }

    @Test
    public void eachAllowedTypeHasItsIntentAndOthersAreRefused() throws Exception {
        Intent mail = scan("mailto:info@example.org?subject=Hi&body=Hello");
        // The mail result is a wrapper whose EXTRA_INTENT extra carries the ACTION_SEND intent
        // with recipient and subject.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("info@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The MATMSG fields TO, SUB and BODY map to EXTRA_EMAIL, the subject and EXTRA_TEXT; here
        // the body is checked through EXTRA_TEXT.
        send = scan("MATMSG:TO:ann@example.org;SUB:Order;BODY:Two please;;").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Two please", send.getStringExtra(Intent.EXTRA_TEXT));

        Intent dial = scan("tel:+4912345");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+4912345"), dial.getData());

        Intent sms = scan("SMSTO:+4912345:Hello");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // An SMSTO code of number and message is expected as an sms: URI that keeps the number and
        // message joined by a colon.
        assertEquals("sms:+4912345:Hello", sms.getDataString());

        String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada\nEND:VCARD";
        Intent contact = scan(vcard);
        assertEquals("text/vcard", contact.getType());
        // The vCard text is written to a file named tmp.vcf and offered with the vCard MIME type.
        assertTrue(contact.getData().getPath().endsWith("tmp.vcf"));
        // shared as content, as Android 7 and later require of a file given to another app
        assertEquals("content", contact.getData().getScheme());
        assertTrue((contact.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Plain text matches no allowed type. Nothing starts, and a toast shows the unknown-code
        // string followed by the scanned text.
        assertNull(scan("just some text"));
        assertEquals(activity.getString(R.string.unknown_qr_code) + "just some text", ShadowToast.getTextOfLatestToast());

        // a type the module does not allow is refused like an unknown text
        ((MainFragment) scanner).onRedrawView(ModuleHandler.saveModule(activity, "941767531725587529", "111",
                "{\"id\":\"111\",\"mod_type\":\"208476396207473817\",\"name\":\"Scanner\",\"classes\":{\"qr\":[{\"allowedTypes\":[\"web\"]}]}}"));
        assertNull(scan("tel:+4912345"));
        assertEquals(activity.getString(R.string.unknown_qr_code) + "tel:+4912345", ShadowToast.getTextOfLatestToast());
    }
}
