package com.jalvora.id_941767531725587529.enduser;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

/**
 * Handle actual updating of the local shared prefs with changes in the Social User object
 *
 */
public class SocialUserManager {
    // app id and context
    private String appID;
    private Context context;
    // shared prefs
    private SharedPreferences prefs;

    public SocialUserManager(Context context, String appID) {
        this.context = context;
        this.appID = appID;
        this.prefs = context.getSharedPreferences(appID, Context.MODE_PRIVATE);
    }

    /**
     * Schedule a new token refresh
     * - Actually the token already has a very very long lifetime
     * - We only refresh tokens that are about to expire and hit that long "valid until" limit
     *
     * @param context - the context for the gcm network manager
     * @param socialUser - the social user to check validity for
     *
     * @return - true if okay, false on failure
     */
    private boolean scheduleTokenUpdate(Context context, SocialUser socialUser) {
        if (socialUser == null) {
            return false;
        }

        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);

        long fourDays = 4 * 86400;
        // extras bundle for what to do and with what id
        Bundle bundleExtras = new Bundle();
        bundleExtras.putString("type", "update_token");
        bundleExtras.putString("app_id", appID);

        // start service helper class
        Task task = new OneoffTask.Builder()
                .setService(SocialUserUpdateService.class)
                .setExecutionWindow(socialUser.getRelativeShouldUpdateAtInSeconds(), socialUser.getRelativeShouldUpdateAtInSeconds() + fourDays)
                .setPersisted(true)
                .setTag("update_token")
                .setUpdateCurrent(true)
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .setRequiresCharging(true)
                .setExtras(bundleExtras)
                .build();

        gcmNetworkManager.schedule(task);
        return true;
    }

    /***
     * Get the current user from the local shared prefs, can only
     * be called after the registration, otherwise we return null
     *
     * @return - social user object built from shared prefs data or null
     */
    public SocialUser getCurrentUser() {
        String token = prefs.getString("enduser_user", "");
        String uuid = prefs.getString("end_user_instance_uuid", "");
        String type = prefs.getString("end_user_user_type", "");
        String userName = prefs.getString("enduser_username", "");
        String displayName = prefs.getString("end_user_display_name", "");
        String email = prefs.getString("enduser_email", "");
        long validUntil = prefs.getLong("enduser_user_validity", -1);

        if (validUntil == -1) {
            return null;
        }

        // stored validity is in ms, the constructor expects seconds
        return new SocialUser(token, uuid, validUntil / 1000, type, displayName, email, userName);
    }

    /**
     * Get the user's authorization header for the backend
     *
     * @param socialUser - the social user (anonymous or logged in)
     *
     * @return - auth header in content values or if corrupt data, null
     */
    public ContentValues getAuthHeader(SocialUser socialUser) {
        if (socialUser == null || TextUtils.isEmpty(socialUser.getToken())) {
            return null;
        } else {
            String authToken = "Bearer " + socialUser.getToken();
            ContentValues authHeader = new ContentValues();
            authHeader.put("Authorization", authToken);

            return authHeader;
        }
    }

    /**
     * Save the user to shared preference
     *
     * @param socialUser - the social user to write to shared prefs
     */
    public void saveUser(SocialUser socialUser) {
        SharedPreferences.Editor prefsEdit = prefs.edit();

        prefsEdit.putString("enduser_user", socialUser.getToken());
        prefsEdit.putString("end_user_instance_uuid", socialUser.getUuid());
        prefsEdit.putLong("enduser_user_validity", socialUser.getValidUntil());

        prefsEdit.putString("end_user_user_type", socialUser.getType());

        prefsEdit.putString("enduser_email", socialUser.getEmail());

        if (socialUser.getType().equals("user")) {
            prefsEdit.putString("enduser_username", socialUser.getUserName());
            prefsEdit.putString("end_user_display_name", socialUser.getDisplayName());
        }

        prefsEdit.apply();
        scheduleTokenUpdate(context, socialUser);
    }

    /**
     * Remove user data from the shared preferences
     */
    public void logOut() {
        SocialUser currentSocialUser = getCurrentUser();

        if (currentSocialUser != null && currentSocialUser.getType().equals("user")) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            prefsEdit.putString("enduser_user", "");
            prefsEdit.putLong("enduser_user_validity", 0);
            prefsEdit.putString("end_user_user_type", "");

            prefsEdit.putString("enduser_username", "");
            prefsEdit.putString("enduser_email", "");
            prefsEdit.putString("end_user_display_name", "");

            prefsEdit.apply();
        }
    }
}
