package com.jalvora.id_941767531725587529.application.util.push;

import android.content.Context;
import android.content.Intent;

import com.jalvora.id_941767531725587529.ApplicationLoader;
import com.jalvora.id_941767531725587529.R;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the module of a push notification: starts the loader with the module and the app that the
 * notification's data names (keys "module_id", "module_type", "app_id"; the production app's own id by default)
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.getAdditionalData();
        Intent intent = new Intent(context, ApplicationLoader.class);
        intent.setAction("com.appspotrviewer.fromnotification");
        // optString gives "" when a key is missing.
        intent.putExtra("from_notification", data.optString("module_id"));
        intent.putExtra("from_notification_type", data.optString("module_type"));
        // Without app_id, the app's own id from resources is used.
        intent.putExtra("for_app", data.optString("app_id", context.getString(R.string.app_id)));
        // NEW_TASK is required when the context is not an activity. CLEAR_TOP finishes activities
        // above an existing loader.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
