package com.a4a.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存,按网址保存
 */
public class BitmapCache {
	private static BitmapCache cache;
	private Map<String, Bitmap> mapBitmap = new HashMap<String, Bitmap>();

	private BitmapCache() {}

	/**
	 * One shared instance, made on first use; the lock keeps two threads from each making one.
	 */
	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * 取图片,内存中没有时经service取文件再解码
	 * @param url 图片网址
	 * @param service
	 * @return bitmap,取不到时为null
	 */
	public Bitmap getBitmap(String url, Service service) {
		synchronized (mapBitmap) {
			if (mapBitmap.containsKey(url)) {
				return mapBitmap.get(url);
			}
		}
		// Loading runs outside the lock, so two threads may load the same url; the later put
		// replaces the earlier.
		String path = service.getDataImage(url);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		// A failed load is not stored, so the next call tries again. Stored bitmaps stay until
		// clearCache.
		if (bitmap != null) {
			synchronized (mapBitmap) {
				mapBitmap.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void clearCache() {
		synchronized (mapBitmap) {
			mapBitmap.clear();
		}
	}
}
