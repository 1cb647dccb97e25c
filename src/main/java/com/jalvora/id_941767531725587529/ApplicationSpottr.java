/*
 * Holds the app-wide state for the Android process: on start it sets up OneSignal push handling
 * and Crashlytics and picks the SharedPreferences file that every later getter reads the stored
 * app_id from. The module list, the JSON helper, its design part and the ecommerce settings are
 * each parsed with Gson on first request from files in a private directory named after the app id,
 * then cached in fields. Parsing modules also rebuilds the static settings menu list, so
 * getSettingsModules returns null until getModuleHelper or setModuleHelper has run once.
 */
package com.jalvora.id_941767531725587529;

import android.app.Application;
import android.content.SharedPreferences;

import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.FileNames;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHelper;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.push.NotificationOpenedHandler;
import com.jalvora.id_941767531725587529.modules.ModulesList;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationSpottr extends Application{

	private SharedPreferences prefs;
	private JsonHelper helper;
	private EcommerceSettings ecommerceSettings;
	private JsonHelper.DesignHelper designHelper;
	private List<ModuleHelper.Modules> moduleHelper;
	private static List<ModuleHelper.Modules> settingsMenuItems;

	@Override
	public void onCreate() {
		super.onCreate();
		OneSignal.startInit(this)
				.setNotificationOpenedHandler(
						new NotificationOpenedHandler(this)).init();
		Fabric.with(this, new Crashlytics());
		// Viewer builds use a fixed preferences name, the same one EmptyAppActivity reads app_id
		// from; other builds name the file by the app_id resource.
		if(!getResources().getBoolean(R.bool.is_viewer)){
			this.prefs = getSharedPreferences(getString(R.string.app_id), MODE_PRIVATE);
		} else {
			this.prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
		}
	}

	public List<ModuleHelper.Modules> getModuleHelper() {
		if (this.moduleHelper == null) {
			// A stored app_id wins; the resource id is the fallback only in non-viewer builds, so
			// a viewer with nothing stored keeps the value read.
			String id = this.prefs.getString("app_id", "");
			if (id.isEmpty()) {
				if (!getResources().getBoolean(R.bool.is_viewer)) {
					id = getString(R.string.app_id);
				}
			}
			File appFile = getAppFile(id);
			String jsonApp = getStringFromFile(appFile);
			Gson gson = new Gson();
			// If the file could not be read, jsonApp is null, Gson returns null and
			// setModuleHelper substitutes an empty list, which then stays cached.
			setModuleHelper(gson.fromJson(jsonApp, ModuleHelper.class));
		}
		return this.moduleHelper;
	}

	public ArrayList<ModuleHelper.Modules> getSettingsModules() {
		// The cast holds because checkModules always assigns an ArrayList.
		return (ArrayList<ModuleHelper.Modules>) settingsMenuItems;
	}

	public void setModuleHelper(ModuleHelper moduleHelper) {
		List<ModuleHelper.Modules> moduleItems = moduleHelper != null ? moduleHelper.getModules() : new ArrayList<ModuleHelper.Modules>();
		this.moduleHelper = checkModules(moduleItems);
	}

	/**
	 * Returns array list with only valid modules.
	 * Also groups modules to settings item.
     */
	private ArrayList<ModuleHelper.Modules> checkModules(
			List<ModuleHelper.Modules> modules) {

		// Entries are removed from the list passed in; e.g. [A known, B unknown type, C flagged as
		// settings item] leaves both that list and the result as [A] and settingsMenuItems as [C].
		ModulesList modulesList = ModulesList.getInstance();
		// Replaced on every call, so the static list reflects only the latest parse.
		settingsMenuItems = new ArrayList<>();
		Iterator<ModuleHelper.Modules> iterator = modules.iterator();
		while(iterator.hasNext()){
			ModuleHelper.Modules m = iterator.next();
			// Check if module could be found in [ModulesList]
			if(modulesList.getModuleForTypeID(m.getMod_type()) == null){
				Log.e(ApplicationSpottr.class.toString(), "Could not find module in : '" + m.getMod_type() + "' in <ModulesList>, removing from list");
				iterator.remove();
			// Check if module is settings menu item
			}else if(m.isFlag_settings_item()){
				settingsMenuItems.add(m);
				iterator.remove();
			}
		}

		return new ArrayList<>(modules);
	}

	public JsonHelper getHelper() {
		if (this.helper == null) {
			String id = this.prefs.getString("app_id", "");
			if (id.isEmpty()) {
				if (!getResources().getBoolean(R.bool.is_viewer)) {
					id = getResources().getString(R.string.app_id);
				}
			}
			File appFile = getAppFile(id);
			String jsonApp = getStringFromFile(appFile);
			Crashlytics.setUserIdentifier(id);
			Crashlytics.setString("APP_ID", id);
			Crashlytics.log("APP_ID: " + id);
			Gson gson = new Gson();
			setHelper(gson.fromJson(jsonApp, JsonHelper.class));
		}
		return helper;
	}

	public void setHelper(JsonHelper helper) {
		this.helper = helper;
		// A null helper leaves designHelper as it was, so an earlier design survives a failed
		// parse.
		if (helper != null) {
			designHelper = helper.getDesign();
		}
	}

	/**
	 * The next getEcommerceSettings call will read the file again.
	 */
	public void destroyEcommerceSettings() {
		this.ecommerceSettings = null;
	}

	public EcommerceSettings getEcommerceSettings() {
		if (this.ecommerceSettings == null) {
			String appID = prefs.getString("app_id", "");
			if (appID.isEmpty()) {
				if (!getResources().getBoolean(R.bool.is_viewer)) {
					appID = getString(R.string.app_id);
				}
			}
			File f = Util.getFile(this, appID,
					FileNames.ecommerceFileName(appID));
			// A missing or zero-length file leaves the field null, so the read is retried on every
			// call until the file has content.
			if (f.exists() && f.length() > 0) {
				String json = Util.getStringFromFile(f);
				Gson gson = new Gson();
				setEcommerceSettings(gson.fromJson(json, EcommerceSettings.class));
			}
		}
		return this.ecommerceSettings;
	}

	public void setEcommerceSettings(EcommerceSettings ecommerceSettings) {
		this.ecommerceSettings = ecommerceSettings;
	}

	public JsonHelper.DesignHelper getDesignHelper() {
		if (designHelper == null) {
			String id = this.prefs.getString("app_id", "");
			if (id.isEmpty()) {
				if (!getResources().getBoolean(R.bool.is_viewer)) {
					id = getString(R.string.app_id);
				}
			}
			File appFile = getAppFile(id);
			String jsonApp = getStringFromFile(appFile);
			Gson gson = new Gson();
			// Reparses even if a helper is already cached, replacing it; setHelper fills
			// designHelper when the result is non-null.
			setHelper(gson.fromJson(jsonApp, JsonHelper.class));
			if (getHelper() != null)
				designHelper = getHelper().getDesign();
		}
		return designHelper;
	}

	private File getAppFile(String appID) {
		File userDir = this.getDir(appID, MODE_PRIVATE);
		// Each app id gets its own private directory holding the file appID + "_json.json".
		return new File(userDir, appID + "_json.json");
	}

	private String getStringFromFile(File f) {
		String ret = null;
		try {
			FileReader ifile = new FileReader(f);
			BufferedReader bufferedReader = new BufferedReader(ifile);
			StringBuilder out = new StringBuilder();
			String received;
			// readLine drops line breaks, so lines are joined with nothing between them; JSON does
			// not depend on them.
			while ((received = bufferedReader.readLine()) != null) {
				out.append(received);
			}
			ifile.close();
			bufferedReader.close();
			ret = out.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when opening or reading fails; callers pass it straight to Gson.
		return ret;
	}

}
