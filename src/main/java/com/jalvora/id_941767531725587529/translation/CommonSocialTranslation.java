/*
 * Holds the social feature's display strings (like and comment words, report and remove-comment
 * labels, relative-time words) in a static map that starts from enum defaults and can be
 * overwritten by server values. One instance is created lazily through getInstance. Its
 * constructor fills the map. updateFromJSON overwrites entries from the "common", "comment" and
 * "report" groups of a response's data object and notifies observers if anything changed. The
 * getters read straight from the map, and the two translateDate methods turn an English relative
 * time span, given as text or built from a Date, into the stored words.
 */
package com.jalvora.id_941767531725587529.translation;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSocialTranslation extends SocialTranslation {

    /**
     * Shared by every instance because it is static. Keys are the constants of all three enums,
     * and after construction each key maps to a non-null string, which the getters and
     * translateDate rely on.
     */
    private final static Map<ITranslationEnum, String> fields = new HashMap<>();
    private static CommonSocialTranslation instance;
    // translations we are interested in
    enum COMMON implements  ITranslationEnum {
        /**
         * Each constant pairs the key looked up in the server's "common" group with the English
         * text used until a server value replaces it.
         */
        LIKE("like","like"),
        LIKES("likes","likes"),
        COMMENT("comment","comment"),
        COMMENTS("comments","comments"),
        JUST_NOW("just_now","Just now"),
        AGO("ago","ago"),
        SECONDS("seconds","seconds"),
        MINUTE("minute","minute"),
        MINUTES("minutes","minutes"),
        HOUR("hour","hour"),
        HOURS("hours","hours"),
        DAY("day","day"),
        DAYS("days","days"),
        POST("post","post"),
        NO_LIKES("no_likes","No likes"),
        CANCEL("cancel","Cancel");



        private String tagName;
        private String defaultTranslation;
        private COMMON(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        public String getTagName() {
            return tagName;
        }

        public String getDefaultTranslation(){
            return defaultTranslation;
        }
    }

    /**
     * Keys looked up in the "report" group of the server data.
     */
    enum REPORT implements ITranslationEnum{
        REPORT_COMMENT("report_comment", "Report"),
        REPORT_TITLE("report_title", "Report Comment"),
        REPORT_SUBTITLE("report_subtitle", "Enter your reason");

        private String tagName;
        private String defaultTranslation;

        private REPORT(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }

        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Keys looked up in the "comment" group of the server data.
     */
    enum COMMENT implements ITranslationEnum{
        REMOVE_COMMENT("remove_comment", "Remove comment"),
        PLACEHOLDER_ADD_COMMENT("placeholder_add_comment", "Enter your comment");

        private String tagName;
        private String defaultTranslation;
        private COMMENT(String tagName, String defaultTranslation){
            this.tagName = tagName;
            this.defaultTranslation = defaultTranslation;
        }
        @Override
        public String getTagName() {
            return tagName;
        }

        @Override
        public String getDefaultTranslation() {
            return defaultTranslation;
        }
    }

    /**
     * Creates the instance on the first call only; later calls return that same object and ignore
     * their context and appId.
     */
    public static CommonSocialTranslation getInstance(Context context, String appId){
        if(instance == null){
            instance = new CommonSocialTranslation(context, appId);
        }
        return instance;
    }


    /**
     * Passes "social" as the category, which the base class puts into the translation request URL
     * along with appId. It then seeds every key of all three enums with its default, so no getter
     * returns null before a server update.
     */
    private CommonSocialTranslation(Context context, String appId) {
        super(context, "social", appId);

        for (COMMON translation :
                COMMON.values()) {
            fields.put(translation, translation.defaultTranslation);
        }
        for (COMMENT translation :
                COMMENT.values()) {
            fields.put(translation, translation.defaultTranslation);
        }
        for (REPORT translation : REPORT.values()) {
            fields.put(translation, translation.defaultTranslation);
        }
    }

    /**
     * Each getter returns the current map value, which is the default until updateFromJSON stores
     * a server string for that key.
     */
    @Override
    public String getLike() {
        return fields.get(COMMON.LIKE);
    }

    @Override
    public String getLikes() {
        return fields.get(COMMON.LIKES);
    }

    @Override
    public String getComment() {
        return fields.get(COMMON.COMMENT);
    }

    @Override
    public String getComments() {
        return fields.get(COMMON.COMMENTS);
    }

    @Override
    public String getPost() {
        return fields.get(COMMON.POST);
    }

    @Override
    public String getNoLikes() {
        return fields.get(COMMON.NO_LIKES);
    }

    @Override
    public String getReportComment() {
        return fields.get(REPORT.REPORT_COMMENT);
    }

    public String getCancel() {return fields.get((COMMON.CANCEL));}

    public String getReportTitle(){return fields.get(REPORT.REPORT_TITLE);}

    public String getReportSubtitle(){return fields.get(REPORT.REPORT_SUBTITLE);}
    @Override
    public String getRemoveComment() {
        return fields.get(COMMENT.REMOVE_COMMENT);
    }

    @Override
    public String getPlaceholderAddComment() {
        return fields.get(COMMENT.PLACEHOLDER_ADD_COMMENT);
    }

    @Override
    public void updateFromJSON(JSONObject json) {

        // Only logs the received JSON indented by four spaces; a failure here is printed and does
        // not stop the update.
        try {
            Log.d(TAG, "Receiver JSONObject :"+json.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean anythingChanged = false;
        String[] jsonObjects = new String[]{"common", "comment", "report"};
        JSONObject data = null;
        try {
            // If "data" is missing or not an object, data stays null, so every group below is
            // logged as unparsable and no value changes.
            data = json.getJSONObject("data");

        } catch (JSONException e) {
            Log.w(TAG, "invalid object retrieved from the server:\n" + json.toString());
            e.printStackTrace();
        }
        JSONObject translations = null;
        for (String group : jsonObjects) {

            try {
                translations = data == null ? null : data.getJSONObject(group);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (translations != null) {
                String jsonValue = "";
                // Every key in the map is visited for each group, but only keys whose enum type
                // matches the group are read. For the others jsonValue stays empty and they are
                // skipped.
                for (ITranslationEnum localValue : fields.keySet()) {
                    try {
                        if (localValue instanceof COMMON && group.equals("common")) {
                            jsonValue = translations.getString(localValue.getTagName());
                        } else if (localValue instanceof COMMENT && group.equals("comment")) {
                            jsonValue = translations.getString(localValue.getTagName());
                        } else if (localValue instanceof REPORT && group.equals("report")) {
                            jsonValue = translations.getString(localValue.getTagName());
                        }
                    } catch (JSONException e) {
                        // A key missing from a present group falls back to its default, so a value
                        // stored by an earlier update is put back to the default text.
                        jsonValue = localValue.getDefaultTranslation();
                        Log.w(TAG, "Couldn't parse social translation for " + localValue + "/" + group);
                        e.printStackTrace();
                    }

                    // if the field was read replace the local
                    if (!jsonValue.isEmpty() && !fields.get(localValue).equals(jsonValue)) {
                        fields.put(localValue, jsonValue);
                        anythingChanged = true;
                    }
                    // Reset so the next key, possibly of another enum, does not receive this key's
                    // value.
                    jsonValue = "";
                }
            } else {
                Log.w(TAG, "Couldn't parse " + group + " translations");
            }
        }
        // Set even when the response had no usable data, so isInitialized reports only that an
        // update ran.
        initialized = true;

        // Observers are notified only when at least one stored string actually changed; a response
        // repeating the current values triggers nothing.
        if (anythingChanged) {
            notifyAllObservers();
        }
    }

    @Override
    public String translateDate(CharSequence dateAsString) {

        String returnSeq;
        // A span starting with "1 " takes the singular words, anything else the plural ones. For
        // example, "1 hr. ago" has "hr." replaced by HOUR and "ago" by AGO, giving "1 hour ago"
        // with the defaults.
        if(dateAsString.toString().startsWith("1 ")){
            returnSeq = dateAsString.toString()
                    .replace("ago", fields.get(COMMON.AGO))
                    .replace("mins",fields.get(COMMON.MINUTE))
                    .replace("min ",fields.get(COMMON.MINUTE)+" ")
                    .replace("min.",fields.get(COMMON.MINUTE))
                    .replace("hr.",fields.get(COMMON.HOUR))
                    .replace("hour ",fields.get(COMMON.HOUR)+" ")
                    .replace("hours",fields.get(COMMON.HOUR))
                    .replace("day ",fields.get(COMMON.DAY)+" ")
                    .replace("days",fields.get(COMMON.DAY));

        }else {
            // Replacements run in this order on the whole string. With the defaults, "5 mins ago"
            // passes "min." and "min " unchanged, and then "mins" becomes "minutes", giving "5
            // minutes ago". "Yesterday" becomes "1 day ago", built from DAY and AGO.
            returnSeq = dateAsString.toString()
                    .replace("ago", fields.get(COMMON.AGO))
                    .replace("just now...", fields.get(COMMON.JUST_NOW))
                    .replace("sec ", fields.get(COMMON.SECONDS) + " ")
                    .replace("secs", fields.get(COMMON.SECONDS))
                    .replace("seconds", fields.get(COMMON.SECONDS))
                    .replace("min.", fields.get(COMMON.MINUTES))
                    .replace("min ", fields.get(COMMON.MINUTES) + " ")
                    .replace("mins", fields.get(COMMON.MINUTES))
                    .replace("minutes", fields.get(COMMON.MINUTES))
                    .replace("hr.", fields.get(COMMON.HOURS))
                    .replace("hour ", fields.get(COMMON.HOURS) + " ")
                    .replace("hours", fields.get(COMMON.HOURS))
                    .replace("day ", fields.get(COMMON.DAYS) + " ")
                    .replace("days", fields.get(COMMON.DAYS))
                    .replace("Yesterday", "1 " + fields.get(COMMON.DAY) + " " + fields.get(COMMON.AGO));
        }
        return returnSeq;
    }

    @Override
    public String translateDate(Date d, TimeZone timezone) throws ParseException {

        // The timezone name is logged in English regardless of the device locale.
        Log.d(TAG, "parsing " + d + " with timezone " + timezone.getDisplayName(Locale.ENGLISH));

//      current time in the given timezone
        Calendar cal = Calendar.getInstance(timezone);

        // Formats the gap between d and now with a one-minute minimum resolution and abbreviated
        // units, so a gap under a minute comes out as zero minutes, past or future.
        CharSequence formattedUpdateDate = DateUtils.getRelativeTimeSpanString(
                d.getTime(), cal.getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);

        // A zero span, whether past ("0 ...") or future ("in 0 ..."), is replaced by the app's
        // just_now string resource before translation.
        if(formattedUpdateDate.toString().trim().startsWith("0") || formattedUpdateDate.toString().trim().startsWith("in 0")){
            formattedUpdateDate = getString(R.string.just_now);
        }


        // The English span text then goes through the text overload, which swaps in the stored
        // words.
        return translateDate(formattedUpdateDate);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CommonSocialTranslation{");
        // Lists every stored key and value, one pair per line, in the map's unspecified order.
        for (Map.Entry<ITranslationEnum, String> entry : fields.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }
        sb.append('}');
        return sb.toString();
    }

}
