/*
 * Exercises the shared library classes against the backend held in server. Service fetches, posts
 * and caches files, WebExplore splits and rebuilds URLs, and ObjectToFile stores objects under a
 * static key. The tests also check that a saved config is read back by a new AppConfig and that
 * DatabaseHelper opens the bundled tables. Each test first seeds server.files or a server user,
 * then drives the library and reads the result back from the server or from disk.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;

import com.a4a.jeeptravelcamera.dao.Config;
import com.a4a.lib.DatabaseHelper;
import com.a4a.lib.ObjectToFile;
import com.a4a.lib.Service;
import com.a4a.lib.WebExplore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The library's HTTP, cache, URL, storage and database rules. */
public class LibraryTest extends BackendTestCase {
	/**
	 * Served from server.files under /files/doc.txt, so a test changes what this URL returns by
	 * replacing that map entry.
	 */
	private static final String FILE = "http://photos.example/files/doc.txt";

	@Test
	public void getAndMultipartPostWithFileAndProgress() throws Exception {
		// Chinese text checks that the bytes come back decoded as UTF-8 without loss.
		server.files.put("/files/doc.txt", "你好".getBytes("UTF-8"));
		Service s = new Service(app().getFileCachePath(), true);
		assertEquals("你好", new String(s.httpGet(FILE).getBytes(), "UTF-8"));

		BackendServer.User u = server.addUser("甲", "1", "QZone");
		File f = new File(app().getCacheDir(), "p.jpg");
		s.saveFile(f.getPath(), "PIXELS");
		Map<String, String> post = new HashMap<String, String>();
		post.put("sid", u.sid);
		post.put("instro", "说明");
		// A value starting with @ is sent as the contents of that path: the stored .jpg holds
		// PIXELS, not the path string.
		post.put("file", "@" + f.getPath());
		// A one-element array lets the anonymous listener hand the last byte count back to the
		// test.
		final long[] sent = new long[1];
		String answer = s.httpPost(app().URL_UPLOAD_PIC, post, new WebExplore.ITransferProgressListener() {
			public void transferred(long bytes, long total) {
			}

			public void transferred(long bytes) {
				sent[0] = bytes;
			}
		});
		assertTrue(answer, answer.contains("\"ok\""));
		assertEquals("PIXELS", new String(server.files.get("/files/" + server.photos.get(0).id + ".jpg")));
		assertEquals("说明", server.photos.get(0).text);
		// PIXELS is 6 bytes, so a count above 6 shows that the form fields were counted along with
		// the file.
		assertTrue(sent[0] > 6);
		// Posting an empty form to the upload URL gives null rather than an answer string.
		assertNull(WebExplore.post(app().URL_UPLOAD_PIC, new HashMap<String, String>()));
	}

	@Test
	public void cacheReusesRefreshesAndServesOffline() throws Exception {
		server.files.put("/files/doc.txt", "v1".getBytes());
		Service s = new Service(app().getFileCachePath(), true);
		// The first fetch stores v1 in the cache and returns the local path of the cached copy.
		String path = s.getData(FILE, true);
		server.files.put("/files/doc.txt", "v2".getBytes());
		// The server now holds v2, but a cached copy that is still fresh is reused, with or
		// without the second argument.
		assertEquals("v1", s.readFile(s.getData(FILE, true)));
		assertEquals("v1", s.readFile(s.getData(FILE)));
		// Backdating the file to more than getUpdateTime before now makes it stale, so the next
		// getData downloads v2.
		new File(path).setLastModified(System.currentTimeMillis() - s.getUpdateTime() - 1000);
		assertEquals("v2", s.readFile(s.getData(FILE)));

		server.files.put("/files/doc.txt", "v3".getBytes());
		// With false the Service serves only what is cached: v2 although the server holds v3, and
		// null for a URL that was never fetched.
		Service offline = new Service(app().getFileCachePath(), false);
		assertEquals("v2", offline.readFile(offline.getData(FILE)));
		assertNull(offline.getData("http://photos.example/files/none.txt"));
		assertNull(s.readFile("missing.txt"));
		assertTrue(s.getFileName("http://a.example/x/pic.jpg").endsWith(".jpg"));
		// A key without an extension maps to a fixed 32-character hex name with no extension.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", s.getFileName("abc"));

		// Clearing the cache empties the folder but leaves the folder itself in place.
		s.floderCacheDelete();
		assertTrue(new File(app().getFileCachePath()).exists());
		assertEquals(0, new File(app().getFileCachePath()).list().length);
	}

	@Test
	public void urlHelpers() {
		// The k value contains '=' signs, so a parameter is split at its first '=' only.
		String url = "http://h.example/a/b.php?act=list&page=2&k=abc==";
		assertEquals("2", WebExplore.getUrlParmValue(url, "page"));
		assertEquals("abc==", WebExplore.splitUrlParm(url).get("k"));
		assertNull(WebExplore.getUrlParmValue(url, "none"));
		assertNull(WebExplore.splitUrlParm("http://h.example/a"));
		// Only the named parameter changes, and the rest of the query keeps its order; an absent
		// name gives null rather than adding the parameter.
		assertEquals("http://h.example/a/b.php?act=list&page=3&k=abc==", WebExplore.modifyUrlParmValue(url, "page", "3"));
		assertNull(WebExplore.modifyUrlParmValue(url, "none", "3"));
		assertEquals("http://h.example/a/", WebExplore.getSubmitUrlPrefix(url));
		// A path with a leading slash is still joined under the submit prefix /a/, not under the
		// domain root; absolute http and https links pass through unchanged.
		assertEquals("http://h.example/a/img/c.jpg", WebExplore.getAllUrl(url, "/img/c.jpg"));
		assertEquals("http://o.example/c.jpg", WebExplore.getAllUrl(url, "http://o.example/c.jpg"));
		assertEquals("https://o.example/c.jpg", WebExplore.getAllUrl(url, "https://o.example/c.jpg"));
		assertEquals("http://h.example", WebExplore.getDomain("http://h.example"));
		assertEquals("http://h.example", WebExplore.getDomain(url));
	}

	@Test
	public void objectToFileAndConfigKeep() throws Exception {
		String file = new File(app().getFilesDir(), "o.dat").getPath();
		ObjectToFile.serialize(file, "秘密");
		assertEquals("秘密", ObjectToFile.deserialize(file));
		// The key is a static shared by all callers, so finally restores it even if serialize
		// throws.
		String key = ObjectToFile.key;
		try {
			ObjectToFile.key = "another1";
			ObjectToFile.serialize(file, "秘密");
		} finally {
			ObjectToFile.key = key;
		}
		// A file written under the other key cannot be read with the restored key, and deserialize
		// gives null instead of throwing.
		assertNull(ObjectToFile.deserialize(file));

		app().getConfig().setLogin(true);
		app().getConfig().setSid("123");
		// Camera.Size is an inner class, so an instance is made through an opened Camera.
		app().getConfig().setCameraPreviewSize(Camera.open().new Size(640, 480));
		app().saveConfig();
		// A new AppConfig, attached by reflection to the same base context, must find the login
		// flag and sid that saveConfig stored.
		AppConfig fresh = new AppConfig();
		ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
				ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
		Config c = fresh.getConfig();
		assertTrue(c.isLogin());
		assertEquals("123", c.getSid());
	}

	@Test
	public void databaseHoldsImagesAndAreas() {
		SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
		Cursor c = db.rawQuery("select area from area order by id", null);
		// The bundled area table holds 35 rows with the all-areas entry first; the image table
		// starts empty.
		assertEquals(35, c.getCount());
		c.moveToFirst();
		assertEquals("全部", c.getString(0));
		c.close();
		assertEquals(0, db.rawQuery("select * from image", null).getCount());
		db.close();
	}
}
