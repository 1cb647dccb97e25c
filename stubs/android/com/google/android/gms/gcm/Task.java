/*
 * Stand-in for Google Play services' GCM task (com.google.android.gms.gcm.Task): what
 * OneoffTask.Builder collects for GcmNetworkManager.schedule(..).
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_ANY = 2;

    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final Bundle extras;
    private final boolean updateCurrent;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, boolean updateCurrent) {
        this.service = service;
        this.tag = tag;
        this.extras = extras != null ? new Bundle(extras) : new Bundle();
        this.updateCurrent = updateCurrent;
    }

    Class<? extends GcmTaskService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    Bundle getExtras() {
        return new Bundle(extras);
    }

    boolean isUpdateCurrent() {
        return updateCurrent;
    }

    /**
     * Seconds from scheduling until the task may run.
     */
    long getDelaySeconds() {
        return 0;
    }
}
