package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;

import com.jalvora.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric, against the replacement backend on this machine
 */
public class AppRunner {

    /**
     * One backend for the whole test run, started on first use. A test that changes its data or
     * settings has to put them back.
     */
    private static Backend backend;

    /**
     * synchronized so that two first calls cannot start two backends on the same port.
     */
    public static synchronized Backend backend() throws IOException {
        if (backend == null) {
            // The app is served on 8443 and on 443.
            backend = Backend.start(8443, new File("stubs/backend/data"));
            backend.alsoListenOn(443);
        }
        return backend;
    }

    /**
     * Starts the launcher activity, lets it work until it starts the next activity and starts that one
     */
    public static Activity start(Intent launch) throws Exception {
        // The loader has to run first; the app activity exists only once the loader asks Android
        // to start it.
        startLoader(launch);
        Intent next = waitForNextActivity();
        // The activity is built from the class named in the intent the loader started.
        app = Robolectric.buildActivity(nextClass(next), next).setup();
        // The loader is destroyed only after the app is set up, as its task ends when it starts
        // the app.
        loader.pause().stop().destroy();
        loader = null;
        return app.get();
    }

    /**
     * Only the activity started last is tracked. A new start() replaces it without destroying the
     * one before.
     */
    private static ActivityController<? extends Activity> app;

    /** Ends the app that start() started last, as leaving it does (the viewer's live-preview socket closes) */
    public static void end() {
        // A second call, or a call before any start(), does nothing.
        if (app != null) {
            app.pause().stop().destroy();
            app = null;
        }
    }

    /** Leaves the app that start() started last for another screen (comeBack() returns to it) */
    public static void leave() {
        // Requires a prior start(); with no app this throws a NullPointerException.
        app.pause().stop();
    }

    public static void comeBack() {
        app.restart().resume();
    }

    /** Recreates the app that start() started last, as turning the device does */
    public static Activity recreate() {
        return app.recreate().get();
    }

    public static ApplicationLoader startLoader(Intent launch) throws IOException {
        // The backend must be up before the loader is created, because the loader talks to it from
        // its first steps.
        backend();
        // the loader's task ends when it starts the app (FLAG_ACTIVITY_CLEAR_TASK), or with the next start
        if (loader != null) {
            loader.pause().stop().destroy();
        }
        loader = Robolectric.buildActivity(ApplicationLoader.class, launch).setup();
        return loader.get();
    }

    private static ActivityController<ApplicationLoader> loader;

    public static Intent waitForNextActivity() throws InterruptedException {
        // 600 rounds move the looper clock by 30 s and sleep at least 12 s in real time before the
        // wait gives up.
        for (int i = 0; i < 600; i++) {
            // Each call takes the intent out of the queue, so a started activity is returned once
            // only.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle();
        }
        throw new AssertionError("no activity was started");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextClass(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an intent that only gives an action makes
        // getComponent() null.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Chooses the drawer menu's entry of that module, as a user does */
    public static void choose(Activity activity, String modId) throws InterruptedException {
        ListView drawer = (ListView) activity.findViewById(R.id.listViewDrawer);
        // Every entry with the module id is clicked, not only the first. A module id that is not
        // in the drawer clicks nothing and raises no error.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (modId.equals(((MenuItems) drawer.getAdapter().getItem(i)).getModuleID())) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        idle(20);
    }

    /**
     * Runs what the main looper has and gives the background work a moment
     */
    public static void idle() throws InterruptedException {
        // idleFor moves the looper clock by 50 ms, which also runs delayed tasks due in that time.
        // The sleep gives the app's background threads and the backend real time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            idle();
        }
    }
}
