package com.jalvora.id_941767531725587529.enduser;

import android.content.ContentValues;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social user update service handles the posting of anonymous
 * users and also the update of their token after they have been
 * created correctly.
 *
 */
public class SocialUserUpdateService extends GcmTaskService {

    /**
     * On run task:
     * - update token or post anonymous user after registration
     *
     * @param taskParams - params provided by scheduler
     *
     * @return - return code of how the task ended, ie, the results
     */
    @Override
    public int onRunTask(TaskParams taskParams) {
        // get internal type
        String type = taskParams.getExtras().getString("type");
        String appID = taskParams.getExtras().getString("app_id");

        if (type.equals("post_anonymous")) {
            return postAnonymousUser(appID);
        } else if (type.equals("update_token")) {
            return updateToken(appID);
        }

        return GcmNetworkManager.RESULT_FAILURE;
    }

    /**
     * Post anonymous user to the server to have a device identifier who is unique
     * We sign him in as anonymous to easily get a token and to tie all his actions
     * to his "identity" which would be the UUID of his device.
     * * - registers an anonymous user
     * * - reregisters an anonymous user if the uuid is still set
     *
     * @param appID - the app id to read out the shared pref
     *
     * @return - return code if okay or not
     */
    private int postAnonymousUser(String appID) {
        SocialUserManager sum = new SocialUserManager(this, appID);
        SocialUser su = sum.getCurrentUser();

        if (su != null && su.getType().equals("user")) {
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        String email = "";
        String password = "";
        // NOTE: as we cannot guarantee that the user refrains from uninstalling the
        //       app, this id will be REALLY helpful in determining his id as the
        //       app is pretty much dependant on this to ensure that he is the same
        String uuID;

        // if we currently don't have a registered anonymous user (not registered or logged out)
        // -> create new uuid and send him
        if (su == null) {
            uuID = UUID.randomUUID().toString();
        } else {
            // re-login to get a fresh token
            uuID = su.getUuid();
        }

        JSONObject body = new JSONObject();

        try {
            body.put("email", email);
            body.put("app_id", appID);
            body.put("password", password);
            body.put("device_uuid", uuID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TSERVICE", "failed putting to json");
            return GcmNetworkManager.RESULT_FAILURE;
        }

        String baseUrl = getString(R.string.social_api_url);
        String endpoint = getString(R.string.api_social_endusers);

        String post_url = baseUrl + endpoint;
        Rest.Builder restBuilder = new Rest.Builder(this, post_url, appID).body(body).method("POST");
        Rest rest = restBuilder.build();

        Response response = rest.call();

        if (response.getResponseCode() == HttpsURLConnection.HTTP_CREATED || response.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            return createToken(appID, uuID, "anonymous", response);
        } else {
            Log.e("TSERVICE", "fail response");
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }

    /**
     * Create the new token and save it -> used by anon and real user
     *
     * @param appID - the app id to save to the shared pref
     * @param uuID - the uuID of the device
     * @param type - type user / anonymous to determine how to treat the data
     * @param response - the response object with the data we need
     *
     * @return - the exit code from the task
     */
    private int createToken(String appID, String uuID, String type, Response response) {
        try {
            // handle response
            JSONObject respBody = new JSONObject(response.getBody());
            SocialUserManager socialUserManager = new SocialUserManager(this, appID);
            SocialUser socialUser;

            if (type.equals("anonymous")) {
                socialUser = new SocialUser(
                        respBody.getString("token"),
                        uuID,
                        respBody.getLong("valid_until"),
                        "anonymous",
                        null,
                        null,
                        null);
            } else {
                socialUser = new SocialUser(
                        respBody.getString("token"),
                        uuID,
                        respBody.getLong("valid_until"),
                        "user",
                        respBody.getString("name"),
                        respBody.getString("email"),
                        respBody.getString("username"));

            }

            socialUserManager.saveUser(socialUser);
            return GcmNetworkManager.RESULT_SUCCESS;
        } catch (JSONException e) {
            Log.e("TSERVICE", "failed parsing response");
            e.printStackTrace();
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }

    /**
     * Update the token for both anonymous and logged in users
     * Also save it to the shared preferences
     *
     * @param appID - the appID to save to the shared pref
     *
     * @return - the exit code of the task after updating his token
     */
    private int updateToken(String appID) {
        String baseUrl = getString(R.string.social_api_url);
        String tokenPath = getString(R.string.api_social_token);
        String updatePath = getString(R.string.api_social_token_update);

        String url = baseUrl + tokenPath + updatePath;
        SocialUserManager socialUserManager = new SocialUserManager(this, appID);
        SocialUser socialUser = socialUserManager.getCurrentUser();

        ContentValues headers = new ContentValues(1);
        headers.put("Authorization", "Bearer " + socialUser.getToken());

        Rest rest = new Rest.Builder(this, url, appID).method("POST").headers(headers).build();
        Response res = rest.call();

        if (res.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            // create the social user again
            return createToken(appID, socialUser.getUuid(), socialUser.getType(), res);
        }

        return GcmNetworkManager.RESULT_FAILURE;
    }
}
