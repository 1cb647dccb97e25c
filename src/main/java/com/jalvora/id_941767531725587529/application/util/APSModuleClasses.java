/*
 * Bundles a module's ID, type ID and two JSON objects, set once in the constructor and only read
 * afterwards through getters.
 */
package com.jalvora.id_941767531725587529.application.util;

import org.json.JSONObject;

public class APSModuleClasses {
	private String moduleID;
	private String moduleTypeID;
	private JSONObject moduleData;
	private JSONObject moduleClasses;

	/**
	 * The JSON objects are stored as passed, not copied, so later changes to them by the caller
	 * show through the getters.
	 */
	public APSModuleClasses(String moduleID, String moduleTypeID, JSONObject moduleData, JSONObject moduleClasses) {
		this.moduleID = moduleID;
		this.moduleTypeID = moduleTypeID;
		this.moduleData = moduleData;
		this.moduleClasses = moduleClasses;
	}

	public String getModuleID() {
		return moduleID;
	}

	public String getModuleTypeID() {
		return moduleTypeID;
	}

	public JSONObject getModuleData() {
		return moduleData;
	}

	public JSONObject getModuleClasses() {
		return moduleClasses;
	}
}
