/*
 * Two checks of how the app is entered, run under Robolectric. Opening a push notification through
 * the OneSignal library must start ApplicationLoader. Once that loader runs, the sliding-pane
 * container holds the fragment tagged with the notification's module id. A launch that carries the
 * do_screenshots extra must make a local HTTP server answer NO until the start module's WebView
 * finishes a page. After that page finishes, the server answers YES for a single read only.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * S5: an opened push notification starts the app at its module. S6: started for store screenshots, the
 * local server on port 8181 answers YES once a module has rendered
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndScreenshotsTest {

    @Test
    public void anOpenedNotificationStartsTheAppAtItsModule() throws Exception {
        // The payload's module_id is the value the last assertion expects back as the fragment
        // tag. The module_type value is passed as given.
        OneSignal.openNotification(new JSONObject().put("module_id", "106").put("module_type", "208476396173919384"));
        Intent loader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplicationLoader.class.getName(), loader.getComponent().getClassName());

        Activity activity = AppRunner.start(loader);
        AppRunner.idle(10);
        assertEquals("106", activity.getFragmentManager().findFragmentById(R.id.container_slidingpane).getTag());
    }

    /**
     * The "\A" delimiter matches only at the start of input, so the one token that next() returns
     * is the whole response body. An empty body would make next() throw.
     */
    private static String screenshotServer() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8181/").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void theScreenshotServerSaysWhenAModuleHasRendered() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("do_screenshots", "true");
        Activity activity = AppRunner.start(launch);
        AppRunner.idle(5);
        assertEquals("NO", screenshotServer());

        // the start module's page has loaded
        WebView page = StartTest.findWebView(activity.getFragmentManager().findFragmentByTag("100").getView());
        // Invokes onPageFinished on the registered client directly, which is the event the server
        // waits for before it answers YES.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals("YES", screenshotServer());
        // A second read gets NO again, so the first read after the page finished uses up the YES.
        assertEquals("NO", screenshotServer());
    }
}
