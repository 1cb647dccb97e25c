/*
 * Stand-in for OneSignal's opened-notification result (com.onesignal.OSNotificationOpenResult),
 * reduced to what the app needs: the notification's additional data.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final JSONObject additionalData;

    public OSNotificationOpenResult(JSONObject additionalData) {
        this.additionalData = additionalData != null ? additionalData : new JSONObject();
    }

    /**
     * The additional data sent with the notification; an empty object when there was none.
     */
    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
