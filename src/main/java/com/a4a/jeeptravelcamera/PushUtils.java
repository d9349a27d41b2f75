/*
 * Provides static helpers over the private "push" preferences, plus a reader for application
 * meta-data in the manifest. log_text holds a "key=value" text such as the one ActDest writes.
 */
package com.a4a.jeeptravelcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关的保存与读取
 */
public class PushUtils {
	private static final String PREFS = "push";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 是否已绑定推送 */
	public static boolean hasBind(Context context) {
		// Returns false until something stores bind_flag as true; nothing here writes it.
		return getPrefs(context).getBoolean("bind_flag", false);
	}

	/**
	 * 读取manifest中application的meta-data
	 * @param context
	 * @param metaKey
	 * @return 值,没有时为null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares none; a missing key or a non-string
			// value also yields null.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/** 推送消息带来的页面参数,如 address=西藏 */
	public static String getLogText(Context context) {
		// Returns an empty string when nothing has been stored.
		return getPrefs(context).getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		// commit writes synchronously, so a page that finishes right after still leaves the value
		// saved.
		getPrefs(context).edit().putString("log_text", text).commit();
	}
}
