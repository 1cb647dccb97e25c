/*
 * Stand-in for Google Play services' GCM task service (com.google.android.gms.gcm.GcmTaskService):
 * the service whose onRunTask(..) GcmNetworkManager runs for a scheduled task.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    /**
     * Runs a scheduled task, off the main thread.
     *
     * @return GcmNetworkManager.RESULT_SUCCESS or another RESULT_* code
     */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives an instance created by GcmNetworkManager its base context (attachBaseContext is
     * protected in ContextWrapper, so only this subclass can call it).
     */
    void attach(Context base) {
        attachBaseContext(base);
    }
}
