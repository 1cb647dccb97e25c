/*
 * Loads a module's stored JSON for an app into an APSModuleClasses object, and saves new module
 * JSON before reloading it the same way. Loading returns null when the file is missing, or when
 * its content is not JSON with a "classes" object and a "mod_type" string.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleHandler {

    public static APSModuleClasses getModule(Context c, String moduleID,String appID) {
        APSModuleClasses module = null;

        File modFile = Util.getFile(c, appID, moduleID);

        if (modFile != null && modFile.exists()) {
            // read file, then create object
            String str = Util.getStringFromFile(modFile);

            // Any JSON failure is printed and swallowed, leaving module null.
            try{
                JSONObject data = new JSONObject(str);
                JSONObject classes = data.getJSONObject("classes");
                String moduleType = data.getString("mod_type");

                module = new APSModuleClasses(moduleID, moduleType ,data,classes);

            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return module;
    }

    public static APSModuleClasses saveModule(Context c, String appID, String modID, String data) {
        boolean result = Util.saveJson(c, appID, modID, data);

        // if file has been saved successfully, get Module-Object
        if (result) {
            // Reloads from disk so the result reflects what was written, and getModule takes the
            // module id before the app id.
            return getModule(c, modID,appID);
        } else {
            // error while writing file
            return null;
        }
    }

    public static APSModuleClasses saveModule(Context c, String appID, String modID, JSONObject data) {
        return saveModule(c, appID, modID, data.toString());
    }

}
