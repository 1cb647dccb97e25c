package com.jalvora.id_941767531725587529.modules.mForms;

import android.content.Context;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.application.util.Util;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutputBuilder {

    private final static char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*()_+?:;[]{},".toCharArray();

    /**
     * Builds the output so it can be sent to the given E-Mail address.
     * The obfuscated app id is injected.
     *
     * @param context              the application context
     * @param mailer               the Mailer object containing all details
     * @param formComponentHashMap the HashMap with all form values
     * @return a JSONObject correctly formated for the service
     * @throws JSONException if a error occurs while parsing values
     */
    public static JSONObject buildMailOutput(Context context, Mailer mailer, LinkedHashMap<Integer, FormsType.FormComponent> formComponentHashMap) throws JSONException {
        // The application object must be an ApplicationSpottr; any other class throws
        // ClassCastException here.
        ApplicationSpottr applicationCxt = (ApplicationSpottr) context.getApplicationContext();
        JSONObject toReturn = new JSONObject();
        String appID = obfuscateID(applicationCxt.getHelper().getId());
        toReturn.put("app_id", appID);
        toReturn.put("to", mailer.getTo());
        toReturn.put("from", mailer.getFrom()); // field is overwritten if there is a dedicated from field
        toReturn.put("subject", mailer.getSubject()); // field is overwritten if there is a dedicated subject field

        JSONArray arrComponents = new JSONArray();

        // LinkedHashMap keeps insertion order, so the form array lists components in the order
        // they were added. Null entries are skipped.
        for (FormsType.FormComponent fc : formComponentHashMap.values()) {
            if (fc != null) {
                /*We have to do some additional work to get the input from the dedicated from and subject fields*/
                if (fc instanceof FormsType.InputField) {
                    FormsType.InputField iF = (FormsType.InputField) fc;
                    // A dedicated from or subject field replaces the default set above and is left
                    // out of the form array. If several exist, the last one in map order wins.
                    if (iF.getDedicated().equals("from")) {
                        toReturn.put("from", iF.getValue());
                        continue;
                    } else if (iF.getDedicated().equals("subject")) {
                        toReturn.put("subject", iF.getValue());
                        continue;
                    }
                }

                JSONObject component = new JSONObject();
                component.put("label", fc.getLabel());
                component.put("type", fc.getType());
                // Types other than string, date or array are sent without a values key.
                switch (fc.getType()) {
                    case "string":
                    case "date":
                        component.put("values", fc.getValue());
                        break;
                    case "array":
                        component.put("values", new JSONArray(fc.getValues()));
                        break;
                }
                arrComponents.put(component);
            }
        }
        toReturn.put("form", arrComponents);

        return toReturn;
    }


    /**
     * Builds the POST output
     *
     * @param context              the application context
     * @param url                  the url this should be posted to
     * @param formComponentHashMap the HashMap with all form values
     * @return a JSONObject correctly formated for the service
     * @throws JSONException if a error occurs while parsing values
     */
    public static JSONObject buildPOSTOutput(Context context, String url, LinkedHashMap<Integer, FormsType.FormComponent> formComponentHashMap) throws JSONException {
        ApplicationSpottr applicationContext = (ApplicationSpottr) context.getApplicationContext();
        JSONObject toReturn = new JSONObject();
        String appID = obfuscateID(applicationContext.getHelper().getId());
        toReturn.put("app_id", appID);
        toReturn.put("url", url);

        JSONArray arrComponents = new JSONArray();

        for (FormsType.FormComponent fc : formComponentHashMap.values()) {
            if (fc != null) {
                JSONObject component = new JSONObject();
                component.put("type", fc.getType());
                // The POST payload identifies components by post ID instead of label.
                component.put("id", fc.getPostID());
                switch (fc.getType()) {
                    case "string":
                    case "date":
                        component.put("values", fc.getValue());
                        break;
                    case "array":
                        component.put("values", new JSONArray(fc.getValues()));
                        break;
                }
                arrComponents.put(component);
            }
        }
        toReturn.put("form", arrComponents);

        return toReturn;
    }

    /**
     * Obfuscates the given app's appID.
     *
     * @param appID the app's id to obfuscate
     * @return the obfuscated app id
     */
    private static String obfuscateID(String appID) {
        // Each digit becomes one output character, with its position in its group of three
        // choosing the formula.
        String finalString = "";
        String[] arrAppID = Util.splitStringEvery(appID, 3);

        for (String currentGroup : arrAppID) {
            char[] groupChars = currentGroup.toCharArray();

            for (int i = 0; i < groupChars.length; i++) {
                // Every character must be a decimal digit, otherwise Integer.valueOf throws
                // NumberFormatException.
                int n = Integer.valueOf(String.valueOf(groupChars[i]));
                // For the group "123", the indices are 1*1=1, 2*5=10 and (3+1)*8=32. The maximums
                // are 81, 45 and 80, all within the table.
                switch (i) {
                    case 0:
                        n = n * n;
                        break;
                    case 1:
                        n = n * 5;
                        break;
                    case 2:
                        n = (n + 1) * 8;
                        break;
                }
                finalString += chars[n];
            }
        }
        return finalString;
    }
}
