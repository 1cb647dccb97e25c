/*
 * Stand-in for Google Play services' GCM network manager (com.google.android.gms.gcm.GcmNetworkManager).
 * It is its own host: schedule(..) creates the task's service on the application context and runs
 * its onRunTask(..) on a background thread once the task's execution window starts.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static final String TAG = "GcmNetworkManager";
    private static GcmNetworkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor;
    // pending tasks by service and tag
    private final Map<String, ScheduledFuture<?>> pending = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "GcmTaskService");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * One manager per application; a new application (e.g. the next test) gets a new one and
     * the tasks still pending for the previous one are dropped.
     */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new GcmNetworkManager(appContext);
        }
        return instance;
    }

    /**
     * Runs the task's service at the start of its execution window (right away if it has
     * started). With setUpdateCurrent(true) the task replaces a pending task of the same
     * service and tag; otherwise such a pending task is kept and this one dropped.
     */
    public void schedule(final Task task) {
        String key = task.getService().getName() + "/" + task.getTag();
        synchronized (pending) {
            ScheduledFuture<?> previous = pending.get(key);
            if (previous != null && !previous.isDone()) {
                if (!task.isUpdateCurrent()) {
                    return;
                }
                previous.cancel(false);
            }
            ScheduledFuture<?> future = executor.schedule(new Runnable() {

                @Override
                public void run() {
                    runTask(task);
                }
            }, task.getDelaySeconds(), TimeUnit.SECONDS);
            pending.put(key, future);
        }
    }

    private void runTask(Task task) {
        GcmTaskService service;
        try {
            service = task.getService().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "cannot create " + task.getService().getName(), e);
            return;
        }
        service.attach(context);
        service.onCreate();
        try {
            int result = service.onRunTask(new TaskParams(task.getTag(), task.getExtras()));
            Log.d(TAG, "task " + task.getTag() + " ended with " + result);
        } catch (RuntimeException e) {
            Log.e(TAG, "task " + task.getTag() + " failed", e);
        } finally {
            service.onDestroy();
        }
    }
}
