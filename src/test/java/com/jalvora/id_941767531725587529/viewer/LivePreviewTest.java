/*
 * Robolectric tests of the viewer's live preview, run through AppRunner, which starts and idles
 * the activities, and the stub Backend, which serves the JSON fixtures, takes edits with
 * setModule/setApp and counts the web-socket clients of each id. Each wait is a loop of at most
 * 200 (or 40) AppRunner.idle() rounds that ends as soon as its condition holds, so a slow socket
 * fails the assertion after it rather than hanging. The backend is shared state, so every test
 * resets each edit to null in a finally block and later tests see the fixture again.
 */
package com.jalvora.id_941767531725587529.viewer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalvora.backend.Backend;
import com.jalvora.id_941767531725587529.AppRunner;
import com.jalvora.id_941767531725587529.ApplicationLoader;
import com.jalvora.id_941767531725587529.EmptyAppActivity;
import com.jalvora.id_941767531725587529.ModulesTest;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.StartTest;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V3 (viewer build): an app with nothing to show waits in EmptyAppActivity on the live-preview web socket, and
 * reloads when the backend says the app changed; the heartbeat's answer reloads nothing. An app that is shown
 * follows the editor's changes to its shown module and to its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {
    /**
     * Sent as the "app_id" extra, and also the id under which an app with nothing to show
     * registers as a live client.
     */
    private static final String APP_ID = "941767531725587529";

    /**
     * Reads a fixture through a path relative to the working directory, so the tests must run from
     * the folder that holds stubs/.
     */
    private static String read(String data) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + data)), StandardCharsets.UTF_8);
    }

    @Test
    public void aShownAppRedrawsItsChangedModuleAndRebuildsItsChangedMenu() throws Exception {
        Backend backend = AppRunner.backend();
        try {
            Activity navigation = AppRunner.start(new Intent().putExtra("from_viewer", true).putExtra("app_id", APP_ID));
            // Waits until the shown module 100 has a connected client, so the edit below is made
            // while someone is listening.
            for (int i = 0; i < 200 && backend.liveClients("100") == 0; i++) {
                AppRunner.idle();
            }
            // Only the greeting text changes, so the shown HTML holding the new text proves that
            // the module was redrawn.
            backend.setModule("100", read("modules/100.json").replace("Hello from the JalvoRa demo app", "Hello from the editor"));
            for (int i = 0; i < 40 && !StartTest.shownHtml(navigation, "100").contains("Hello from the editor"); i++) {
                AppRunner.idle();
            }
            assertTrue(StartTest.shownHtml(navigation, "100").contains("Hello from the editor"));

            // Puts a new module at the head of the app's "modules" array; the drawer's first item
            // should then be that module.
            backend.setApp(APP_ID, read("apps/" + APP_ID + ".json").replace("\"modules\": [", "\"modules\": [{\"id\": \"121\", "
                    + "\"mod_type\": \"208476396064867478\", \"name\": \"Opening hours\", \"icon\": {\"url\": \"\"}, \"flag_settings_item\": false},"));
            ListView drawer = (ListView) navigation.findViewById(R.id.listViewDrawer);
            // The loop waits until the drawer holds at least 19 entries, the count the test takes
            // as the rebuilt menu with the added module.
            for (int i = 0; i < 200 && drawer.getAdapter().getCount() < 19; i++) {
                AppRunner.idle();
            }
            assertEquals("Opening hours", ((MenuItems) drawer.getAdapter().getItem(0)).getItemName());

            // the user leaves the app for another screen (its socket closes) and comes back: the backend is told again what it shows
            AppRunner.leave();
            // The count must first drop to 0, or the check after comeBack() could pass on the old
            // connection.
            for (int i = 0; i < 200 && backend.liveClients("100") > 0; i++) {
                AppRunner.idle();
            }
            AppRunner.comeBack();
            for (int i = 0; i < 200 && backend.liveClients("100") == 0; i++) {
                AppRunner.idle();
            }
            // Exactly 1: coming back registers the module once, not once per visit.
            assertEquals(1, backend.liveClients("100"));
        } finally {
            AppRunner.end();
            backend.setModule("100", null);
            backend.setApp(APP_ID, null);
        }
    }

    @Test
    public void anEmptyAppReloadsWhenTheBackendChangesIt() throws Exception {
        Backend backend = AppRunner.backend();
        String app = read("apps/" + APP_ID + ".json");
        // The start module's id is emptied, so the app has nothing to show and the navigation
        // hands over to EmptyAppActivity.
        backend.setApp(APP_ID, app.replace("\"start\": {\"id\": \"100\"", "\"start\": {\"id\": \"\""));
        try {
            Activity navigation = AppRunner.start(new Intent().putExtra("from_viewer", true).putExtra("app_id", APP_ID));
            Intent empty = AppRunner.waitForNextActivity();
            assertEquals(EmptyAppActivity.class.getName(), empty.getComponent().getClassName());
            assertTrue(navigation.isFinishing());
            // The navigation has finished, so its run ends here; the empty-app screen is then
            // built directly from the captured intent.
            AppRunner.end();
            ActivityController<EmptyAppActivity> controller = Robolectric.buildActivity(EmptyAppActivity.class, empty).setup();
            // The empty screen registers under the app id, not under a module id.
            for (int i = 0; i < 200 && backend.liveClients(APP_ID) == 0; i++) {
                AppRunner.idle();
            }
            assertEquals(1, backend.liveClients(APP_ID));

            ((WorkerFragmentApplication) ModulesTest.field(controller.get(), "mWorkerFragment")).sendWebSocketMessage("?");
            // The reply to the "?" heartbeat must start no activity within 20 idle rounds.
            AppRunner.idle(20);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // Going back to the fixture is itself a change of the app, which the backend reports,
            // and this starts ApplicationLoader.
            backend.setApp(APP_ID, null);
            Intent reload = AppRunner.waitForNextActivity();
            assertEquals(ApplicationLoader.class.getName(), reload.getComponent().getClassName());
            // The empty screen is torn down before the reload starts, so only one activity of the
            // app runs.
            controller.pause().stop().destroy();
            Activity reloaded = AppRunner.start(reload);
            AppRunner.idle(20);
            // The restored fixture's start module is 100 again, so a fragment tagged "100" is
            // shown.
            assertNotNull(reloaded.getFragmentManager().findFragmentByTag("100"));
        } finally {
            AppRunner.end();
            backend.setApp(APP_ID, null);
        }
    }
}
