// Stand-in for ShareSDK (cn.sharesdk.framework): one Platform object per name; no sign-in service is reached.
// A user counts as signed in only when a test's own call to setUser has put one.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ShareSDK {
	private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static HashMap<String, HashMap<String, Object>> users = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
		// This stub only logs, while ShareSDK's own initSDK prepares the SDK.
		Log.i("ShareSDK", "initSDK");
	}

	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "stopSDK");
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}

	/** signs a user in on a platform (null signs out); for tests only */
	public static synchronized void setUser(String platformName, HashMap<String, Object> user) {
		users.put(platformName, user);
	}

	static synchronized HashMap<String, Object> getUser(String platformName) {
		return users.get(platformName);
	}
}
