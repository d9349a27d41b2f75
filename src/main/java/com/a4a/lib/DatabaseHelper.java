/*
 * Creates the app's SQLite database on first open, with an image table for stored paths and an
 * area table. It then fills area with region names in list order, starting with the all-regions
 * entry.
 */
package com.a4a.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int version = 1;
	private static final String DB_NAME = "mydata.db";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Although addTime is declared INTEGER, CURRENT_TIMESTAMP stores a date-time text when no
		// value is given.
		String sql = "CREATE  TABLE image (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , path VARCHAR, addTime INTEGER DEFAULT CURRENT_TIMESTAMP)";
		db.execSQL(sql);
		sql = "CREATE  TABLE area(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,area VARCHAR)";
		db.execSQL(sql);
		String areas = "全部,西藏,四川,新疆,内蒙古,云南,青海,广东,北京,河北,山东,江西,福建,浙江,广西,甘肃,湖南,吉林,贵州,河南,江苏,宁夏,辽宁,黑龙江,海南,上海,安徽,山西,天津,重庆,湖北,香港,陕西,澳门,台湾";
		String[] s = areas.split(",");
		for (int i = 0; i < s.length; i++)
			db.execSQL("insert into area(area)values('" + s[i] + "')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
