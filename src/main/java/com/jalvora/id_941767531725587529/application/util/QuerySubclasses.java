/*
 * Builds the API URL that fetches a subclass's data under a parent id, filtered by one field
 * matched against a list of values.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;
import android.net.Uri;

import com.jalvora.id_941767531725587529.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySubclasses {

    public static String formatQuery(Context c, String subclass, String superID, String where, String[] whereargs){
        String baseURL = c.getString(R.string.api_url);

        StringBuilder querySB = new StringBuilder();
        String whereQuery = "";
        JSONObject whereJSON = new JSONObject();
        try {
            // The filter becomes JSON such as {"status":["open","done"]}, and if building it
            // fails, whereQuery stays empty and the URL ends in ?where=.
            JSONArray whereJSONArr = new JSONArray(Arrays.asList(whereargs));
            whereJSON.put(where, whereJSONArr);
            whereQuery = whereJSON.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the where JSON is URI-encoded, while superID and subclass are inserted as given.
        querySB.append(baseURL)
                .append(c.getString(R.string.api_mods_data))
                .append("/" + superID + "/" + subclass)
                .append("?where=" + Uri.encode(whereQuery));

        return querySB.toString();
    }
}
