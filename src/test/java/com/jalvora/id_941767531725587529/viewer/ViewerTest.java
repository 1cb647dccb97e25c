/*
 * Robolectric tests of the viewer build's start screens: entries are seeded straight into
 * AppsListSQLiteHelper's database, the launcher intent runs through AppRunner.startLoader, and the
 * MainActivity that it leads to is built by hand from the intent that
 * AppRunner.waitForNextActivity() captured. Dialogs held in private fields are reached by
 * reflection through ModulesTest.field. The stub Backend's settings (app version, app JSON) are
 * shared state and are put back in finally blocks. The RecyclerView is measured and laid out by
 * hand before its cards are read, because it creates its child views only in layout.
 */
package com.jalvora.id_941767531725587529.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvora.backend.Backend;
import com.jalvora.id_941767531725587529.AppRunner;
import com.jalvora.id_941767531725587529.MainActivity;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_941767531725587529.application.util.AppsListSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V1 (the viewer build, mvn -Pviewer): the launcher leads to the list of apps scanned before, refreshed from the
 * backend (an app it no longer knows is removed); an app of the list is opened
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Checks that the refresh drops the entry that the backend does not know and renames the one
     * it does, and that a card opens its app.
     */
    @Test
    public void theListOfScannedAppsIsRefreshedAndOpensAnApp() throws Exception {
        // two apps scanned before: the sample app and one the backend no longer has
        AppsListSQLiteHelper apps = new AppsListSQLiteHelper(RuntimeEnvironment.getApplication());
        // The database stays open only while the entries are written and is closed before the
        // loader reads it.
        apps.open();
        // Stored with an outdated name: the refresh must replace "Old name" with the backend's
        // "JalvoRa Demo".
        apps.createOrUpdateAppEntry("941767531725587529", "Old name", "20170502T100000", "");
        // An id that the backend does not serve, so the refresh should remove this entry.
        apps.createOrUpdateAppEntry("111111111111111111", "Gone app", "20170501T100000", "");
        apps.close();

        AppRunner.startLoader(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = AppRunner.waitForNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        Activity viewer = controller.get();
        // Gives the refresh from the backend 30 idle rounds to finish before the list is checked.
        AppRunner.idle(30);

        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.recyclerViewMain);
        // 1, not 2: the second seeded entry was removed by the refresh.
        assertEquals(1, list.getAdapter().getItemCount());
        // Without an explicit measure and layout the RecyclerView has no children, and
        // getChildAt(0) would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View card = list.getChildAt(0);
        assertEquals("JalvoRa Demo", ((TextView) card.findViewById(R.id.viewerCardName)).getText().toString());

        card.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("941767531725587529", open.getStringExtra("app_id"));
        // the loader's new task ends the list's (FLAG_ACTIVITY_CLEAR_TASK)
        controller.pause().stop().destroy();
        // The loader's intent opens the app in its sliding-menu navigation mode.
        Activity app = AppRunner.start(open);
        assertTrue(app instanceof MainViewAppSlidingMenu);
        AppRunner.end();
    }

    @Test
    public void anAppIsDeletedWhenConfirmedAndANewerVersionAsksForTheUpdate() throws Exception {
        AppRunner.backend().setAppVersion("3.3.4.0");
        try {
            AppsListSQLiteHelper apps = new AppsListSQLiteHelper(RuntimeEnvironment.getApplication());
            apps.open();
            apps.createOrUpdateAppEntry("941767531725587529", "JalvoRa Demo", "20170502T100000", "");
            apps.close();
            AppRunner.startLoader(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppRunner.waitForNextActivity()).setup();
            Activity viewer = controller.get();
            AppRunner.idle(30);

            // Read from MainActivity's private field, since the alert is not reachable through the
            // view tree.
            android.app.AlertDialog update = (android.app.AlertDialog) com.jalvora.id_941767531725587529.ModulesTest.field(viewer, "forceUpdateAlert");
            assertTrue(update.isShowing());
            update.dismiss();

            RecyclerView list = (RecyclerView) viewer.findViewById(R.id.recyclerViewMain);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // A long click asks for confirmation, and only the positive button deletes the entry.
            list.getChildAt(0).performLongClick();
            android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            AppRunner.idle(5);
            // The entry has gone both from the adapter and from the database.
            assertEquals(0, list.getAdapter().getItemCount());
            apps.open();
            assertTrue(apps.getAllApps().isEmpty());
            apps.close();
            controller.pause().stop().destroy();
        } finally {
            AppRunner.backend().setAppVersion("3.3.3.56");
        }
    }

    @Test
    public void theRatingDialogFollowsTheThirdStartAndThePreDownloadSettingSkipsTheImages() throws Exception {
        Backend backend = AppRunner.backend();
        // started twice before, hours ago
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        // Two earlier starts are recorded, so this launcher start is the third and brings up the
        // rating dialog.
        prefs.edit().putInt("rate_count", 2).apply();
        AppRunner.startLoader(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppRunner.waitForNextActivity()).setup();
        Activity viewer = controller.get();
        AppRunner.idle(30);

        android.app.AlertDialog rating = (android.app.AlertDialog) com.jalvora.id_941767531725587529.ModulesTest.field(viewer, "ratingAlert");
        assertTrue(rating.isShowing());
        // "Later" closes the dialog and stores a delayed_rate time in the future, which the next
        // assertion compares with the current clock.
        rating.findViewById(R.id.rating_button_later).performClick();
        assertFalse(rating.isShowing());
        assertTrue(prefs.getLong("delayed_rate", 0) > System.currentTimeMillis());

        // pre-download off: the loader starts an app without fetching its menu logo first
        viewer.findViewById(R.id.checkBoxPreDownload).performClick();
        // The checkbox's new setting is in place before the screen is torn down and the loader is
        // started again.
        controller.pause().stop().destroy();
        String app = new String(Files.readAllBytes(Paths.get("stubs/backend/data/apps/941767531725587529.json")), StandardCharsets.UTF_8);
        // Gives the app a menu logo; had the loader fetched it, the backend's request log would
        // show "GET /images/cat2.png".
        backend.setApp("941767531725587529", app.replace("\"logo\": {\"url\": \"\"}", "\"logo\": {\"url\": \"https://thecatapi.com/images/cat2.png\"}"));
        try {
            // Records where the log ends, so only the requests of this start are searched.
            int before = backend.requests().size();
            AppRunner.startLoader(new Intent().putExtra("from_viewer", true).putExtra("app_id", "941767531725587529"));
            AppRunner.waitForNextActivity();
            AppRunner.idle(5);
            List<String> requests = backend.requests();
            assertFalse(requests.subList(before, requests.size()).contains("GET /images/cat2.png"));
        } finally {
            // Restores the app fixture for the tests that follow.
            backend.setApp("941767531725587529", null);
        }
    }
}
