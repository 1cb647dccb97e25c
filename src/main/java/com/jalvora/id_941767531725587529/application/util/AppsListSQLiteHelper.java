/*
 * Keeps a local table of apps, one row per id holding a title, a last-update time and an image
 * URL, and turns rows back into app objects. open() must run before any other method, since every
 * query and write uses the database it sets, and close() releases the helper.
 * createOrUpdateAppEntry inserts or updates and then re-reads the row, so callers get what was
 * stored. Dates are stored as text in one pattern, written by updateUpdatedAt and parsed back by
 * cursorToJalvoRaObject.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.id_941767531725587529.JalvoRaApp;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AppsListSQLiteHelper {

	// Database fields
	private SQLiteDatabase database;
	private final AppsListDataSource dbHelper;
	/**
	 * This order fixes the indexes read in cursorToJalvoRaObject: 0 id, 1 title, 2 date, 3 image.
	 */
	private final String[] allColumns = {AppsListDataSource.COLUMN_ID,
			AppsListDataSource.COLUMN_TITLE, AppsListDataSource.COLUMN_DATE, AppsListDataSource.COLUMN_IMAGE};

	public AppsListSQLiteHelper(Context context) {
		dbHelper = new AppsListDataSource(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public JalvoRaApp createOrUpdateAppEntry(String id, String in_title, String in_last_updated, String in_image_url) {


		Cursor cursor = database.query(AppsListDataSource.TABLE_NAME,
				allColumns, AppsListDataSource.COLUMN_ID + "=?",
				new String[]{id}, null, null, null);

		int cursorCount = cursor.getCount();
		// In the update branch in_last_updated is not stored. The title and image are rewritten,
		// and the date is set to the current time.
		if (cursorCount != 0) {

            /*
            Entry with this ID exists, thus we update it.
             */
			updateApp(new JalvoRaApp(id, in_title, null, in_image_url));
			updateUpdatedAt(id);

			// the cursor was filled before the update: read the entry again
			cursor.close();
			cursor = database.query(AppsListDataSource.TABLE_NAME,
					allColumns, AppsListDataSource.COLUMN_ID + "=?",
					new String[]{id}, null, null, null);
			cursor.moveToFirst();
			JalvoRaApp newApp = cursorToJalvoRaObject(cursor);
			cursor.close();
			return newApp;
		} else {

			cursor.close();
            /*
             Entry with this ID does not exist yet, thus we insert it.
             */
			ContentValues values = new ContentValues();
			values.put(AppsListDataSource.COLUMN_ID, id);
			values.put(AppsListDataSource.COLUMN_TITLE, in_title);
			values.put(AppsListDataSource.COLUMN_DATE, in_last_updated);
			values.put(AppsListDataSource.COLUMN_IMAGE, in_image_url);
			// On insert, all four columns come from the arguments, including the caller's date
			// string.
			database.insert(AppsListDataSource.TABLE_NAME, null,
					values);

			cursor = database.query(AppsListDataSource.TABLE_NAME,
					allColumns, AppsListDataSource.COLUMN_ID + "=?",
					new String[]{id}, null, null, null);
			cursor.moveToFirst();
			JalvoRaApp newApp = cursorToJalvoRaObject(cursor);
			cursor.close();
			return newApp;
		}
	}


	public ArrayList<JalvoRaApp> getAllApps() {
		ArrayList<JalvoRaApp> apps = new ArrayList<>();

		// On an empty table moveToFirst returns false and isAfterLast is already true, so an empty
		// list is returned.
		Cursor cursor = database.query(AppsListDataSource.TABLE_NAME,
				allColumns, null, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JalvoRaApp app = cursorToJalvoRaObject(cursor);
			apps.add(app);
			cursor.moveToNext();
		}

		cursor.close();
		return apps;
	}

	private JalvoRaApp cursorToJalvoRaObject(Cursor cursor) {

		String sDate = cursor.getString(2);
		// Must match the pattern in updateUpdatedAt. A string that fails to parse is printed, and
		// the calendar keeps the current time instead of failing the read.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar gcal = new GregorianCalendar();
		if (date != null) {
			gcal.setTime(date);
		}

		return new JalvoRaApp(cursor.getString(0), cursor.getString(1), gcal, cursor.getString(3));
	}

	public boolean updateApp(JalvoRaApp app) {
		try {
			ContentValues values = new ContentValues();

			values.put(AppsListDataSource.COLUMN_IMAGE, app.getImageAppIconURI());
			values.put(AppsListDataSource.COLUMN_TITLE, app.getAppName());

			database.update(AppsListDataSource.TABLE_NAME, values,
					AppsListDataSource.COLUMN_ID + "=?",
					new String[]{app.getId()});

			// true means the update threw no exception, not that a row matched. An unknown id also
			// returns true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean updateUpdatedAt(String appId) {

		ContentValues values = new ContentValues();

		Date d = new Date();
		// Formats in the device's default locale and time zone, using the pattern
		// cursorToJalvoRaObject parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
		String dateString = sdf.format(d);

		values.put(AppsListDataSource.COLUMN_DATE, dateString);

		try {
			database.update(AppsListDataSource.TABLE_NAME, values,
					AppsListDataSource.COLUMN_ID + "=?",
					new String[]{appId});

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteWithId(String appId) {
		try {
			database.delete(AppsListDataSource.TABLE_NAME,
					AppsListDataSource.COLUMN_ID + " = ?",
					new String[]{appId});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
