/*
 * Holds one scanned app's id, name, scan time and icon URI, and orders apps by scan time with the
 * newest scan first.
 */
package com.jalvora.id_941767531725587529;

import java.util.GregorianCalendar;

public class JalvoRaApp implements Comparable<JalvoRaApp> {

	private String id;
	private String appName;
	/**
	 * Only the reference is final, and getScanDate hands out this same calendar, so changing it
	 * through the getter changes how this app sorts.
	 */
	private final GregorianCalendar scanDate;
	private String imageAppIconURI;

	public JalvoRaApp(String id, String appName,GregorianCalendar scanDate, String imageAppIconURI) {
		this.id = id;
		this.appName = appName;
		this.scanDate = scanDate;
		this.imageAppIconURI = imageAppIconURI;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return the scanDate
	 */
	public GregorianCalendar getScanDate() {
		return scanDate;
	}

	/**
	 * @return the imageAppIconURI
	 */
	public String getImageAppIconURI() {
		return imageAppIconURI;
	}

	/**
	 * @param imageAppIconURI the imageAppIconURI to set
	 */
	public void setImageAppIconURI(String imageAppIconURI) {
		this.imageAppIconURI = imageAppIconURI;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public int compareTo(JalvoRaApp another) {
		// The operands are swapped to sort newest first: an app scanned at 10:00 compared with one
		// scanned at 09:00 returns a negative value. A null scan date on either side throws
		// NullPointerException.
		return  another.getScanDate().compareTo(getScanDate());
	}

}
