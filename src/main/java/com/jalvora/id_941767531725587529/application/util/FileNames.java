/*
 * Builds a settings file name from an id, e.g. "42" gives "ecommerce_settings_42".
 */
package com.jalvora.id_941767531725587529.application.util;

public class FileNames {
	public static String ecommerceFileName(String id){
		return "ecommerce_settings_"+id;
	}
}
