package com.jalvora.id_941767531725587529.viewer;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvora.id_941767531725587529.AppRunner;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.AppsListSQLiteHelper;
import com.jalvora.id_941767531725587529.scanner.ActivityZXing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * V2 (viewer build): the QR code of an app's id fetches that app, lists it and offers to start it; an unknown
 * id shows the error
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAppTest {

    @Test
    public void aScannedAppIsListedAndStartedAndAnUnknownOneRefused() throws Exception {
        AppRunner.backend();
        // Granted before setup(), since the scanner activity is created, started and resumed
        // inside that call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityZXing scanner = Robolectric.buildActivity(ActivityZXing.class).setup().get();

        // what the scanner view hands on when it has decoded a QR code
        scanner.handleResult(new Result("941767531725587529", null, null, BarcodeFormat.QR_CODE));
        // The loop gives up after 100 idle rounds; the 20 more rounds let the fetched app be
        // stored before the list is read.
        for (int i = 0; i < 100 && scanner.findViewById(R.id.buttonStartAppPopUp) == null; i++) {
            AppRunner.idle();
        }
        AppRunner.idle(20);
        AppsListSQLiteHelper apps = new AppsListSQLiteHelper(scanner);
        apps.open();
        // The name comes from the backend's copy of the app, not from the scanned text.
        assertEquals("JalvoRa Demo", apps.getAllApps().get(0).getAppName());
        // an entry updated with a new name comes back with it
        assertEquals("JalvoRa Demo 2", apps.createOrUpdateAppEntry("941767531725587529", "JalvoRa Demo 2", "", "").getAppName());
        apps.close();

        // The popup is read from the private field popupWindow, as its view is not found through
        // the activity.
        android.view.View start = ((android.widget.PopupWindow) com.jalvora.id_941767531725587529.ModulesTest.field(scanner, "popupWindow"))
                .getContentView().findViewById(R.id.buttonStartAppPopUp);
        start.performClick();
        Intent loader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("941767531725587529", loader.getStringExtra("app_id"));

        scanner.handleResult(new Result("999999999999999999", null, null, BarcodeFormat.QR_CODE));
        AppRunner.idle(30);
        assertEquals(scanner.getString(R.string.alert_unknown_error), ShadowToast.getTextOfLatestToast());
    }
}
