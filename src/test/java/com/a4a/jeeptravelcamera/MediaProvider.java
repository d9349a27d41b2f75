/*
 * Answers MediaStore queries in tests from an in-memory SQLite images table. register builds the
 * table and installs the provider under the media authority, so the app's content queries read the
 * rows that tests add through add. query and insert are the only operations that touch the table,
 * while delete and update change nothing and openFile gives null.
 */
package com.a4a.jeeptravelcamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's MediaStore for tests: an in-memory images table under the "media" authority. */
public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	public static MediaProvider register() {
		MediaProvider p = new MediaProvider();
		// The table is created before registering, so it exists before any query reaches the
		// provider.
		p.onCreate();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, p);
		return p;
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text, latitude text, longitude text,"
				+ " orientation integer default 0, datetaken integer, title text, description text, mime_type text)");
		return true;
	}

	/** adds a picture row and gives its id */
	public long add(String path, String lat, String lng) {
		ContentValues v = new ContentValues();
		v.put("_data", path);
		v.put("latitude", lat);
		v.put("longitude", lng);
		// datetaken is taken from the file's modification time, so set that time before calling
		// add; a missing file gives 0.
		v.put("datetaken", new File(path).lastModified());
		return db.insert("images", null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A URI with more than three path segments names a single row: for example
		// .../external/images/media/7 queries _id=7 and ignores selection and args.
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		return db.query("images", projection, id != null ? "_id=" + id : selection, id != null ? null : args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the URI that was given.
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public int count() {
		Cursor c = db.rawQuery("select count(*) from images", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
