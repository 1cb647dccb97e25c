/*
 * Opens the applications.db SQLite database and creates its single apps table, whose four text
 * columns are all required; the class defines only the schema and column-name constants.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppsListDataSource extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "apps";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE = "date";

	private static final String APPLICATION_DATABASE_NAME = "applications.db";
	private static final int APPLICATION_DATABASE_VERSION = 1;


	/**
	 * No primary key or unique constraint is declared, so rows with the same _id are allowed.
	 */
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME + "(" + COLUMN_ID + " text not null, " + COLUMN_TITLE
			+ " text not null, " + COLUMN_DATE + " text not null, " + COLUMN_IMAGE + " text not null);";


	public AppsListDataSource(Context context) {
		super(context, APPLICATION_DATABASE_NAME, null, APPLICATION_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Runs when the stored database version is below the version constant; it drops the table and
	 * recreates it, so every saved row is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		Log.w(AppsListDataSource.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(sqLiteDatabase);
	}

}
