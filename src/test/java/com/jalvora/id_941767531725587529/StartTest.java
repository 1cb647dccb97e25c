/*
 * Checks four things: the launcher start, the fallback to the cached app, the error dialog, and
 * drawer navigation. Each test starts real activities through AppRunner and inspects their views.
 * The helpers find what a module shows: shownHtml looks up the module's fragment using its id as
 * the tag and returns the HTML last given to the first WebView inside it. Tests that restart the
 * app or change the backend depend on the order of their steps, for example filling the cache
 * before taking the network away.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.modules.mContent.MContent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S1 and S2: the production app starts from its launcher to the sliding drawer and opens the menu's modules
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Idles first so the module's fragment has loaded its page before the lookup; modId doubles as
     * the fragment tag, for example "100" for the start module.
     */
    public static String shownHtml(Activity activity, String modId) throws InterruptedException {
        AppRunner.idle(5);
        return shownHtml((MContent) activity.getFragmentManager().findFragmentByTag(modId));
    }

    static String shownHtml(android.app.Fragment content) {
        // Reads the data string of the last loadDataWithBaseURL call recorded by Robolectric's
        // WebView shadow, which is the HTML the module rendered.
        return shadowOf(findWebView(content.getView())).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree holds none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startsToTheDrawerWithTheServedMenuAndTheStartModule() throws Exception {
        Activity activity = AppRunner.start(launcher());

        assertTrue(activity instanceof MainViewAppSlidingMenu);
        ListView drawer = (ListView) activity.findViewById(R.id.listViewDrawer);
        // The drawer has 18 entries, while AppJsonTest counts 19 modules in the same served app
        // file.
        assertEquals(18, drawer.getAdapter().getCount());
        assertEquals("Welcome", ((MenuItems) drawer.getAdapter().getItem(0)).getItemName());
        assertEquals("About us", ((MenuItems) drawer.getAdapter().getItem(1)).getItemName());
        assertTrue(shownHtml(activity, "100").contains("Hello from the JalvoRa demo app"));
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // Shows that the menu came from the backend's batch request for this app id, with the
        // android platform parameter.
        assertTrue(AppRunner.backend().requests().contains("GET /api/modules/batch/941767531725587529?platform=android"));
    }

    @Test
    public void startsFromTheCachedAppWithoutNetworkAndShowsTheErrorWithNeither() throws Exception {
        // The first start fills the app's cache, which the offline start just below depends on.
        AppRunner.start(launcher());
        noNetwork();
        Activity cached = AppRunner.start(launcher());
        assertTrue(cached instanceof MainViewAppSlidingMenu);
        assertTrue(shownHtml(cached, "100").contains("Welcome"));

        // Emptying the app's private directory removes that cache, so the next start has neither
        // network nor a stored app.
        for (File file : context.getDir("941767531725587529", Context.MODE_PRIVATE).listFiles()) {
            file.delete();
        }
        // Starts through startLoader and then only inspects the latest dialog Robolectric
        // recorded, expecting the unknown-error message.
        AppRunner.startLoader(launcher());
        AppRunner.idle(10);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.alert_unknown_error), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void anEmptyAnswerWithNothingCachedShowsTheError() throws Exception {
        // An empty answer for the app, with nothing cached yet in this test's fresh application,
        // leads to the same unknown-error alert.
        AppRunner.backend().setApp("941767531725587529", "");
        try {
            AppRunner.startLoader(launcher());
            AppRunner.idle(20);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(context.getString(R.string.alert_unknown_error), shadowOf(alert).getMessage().toString());
        } finally {
            // Clears the override with null even when an assertion above fails.
            AppRunner.backend().setApp("941767531725587529", null);
        }
    }

    @Test
    public void choosingAMenuEntryShowsThatModule() throws Exception {
        MainViewAppSlidingMenu activity = (MainViewAppSlidingMenu) AppRunner.start(launcher());
        ListView drawer = (ListView) activity.findViewById(R.id.listViewDrawer);
        // Index 1 is "About us", as the first test shows; the click goes through the drawer's
        // item-click path, like a tap.
        shadowOf(drawer).performItemClick(1);
        AppRunner.idle(5);
        // The module shown for that entry is looked up by its tag, "101".
        assertTrue(shownHtml(activity, "101").contains("We build apps"));
        assertEquals("About us", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
