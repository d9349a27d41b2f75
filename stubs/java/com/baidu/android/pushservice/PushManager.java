// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): the push service is not rebuilt,
// binding is written to the log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork type=" + loginType + " key=" + apiKey);
	}
}
