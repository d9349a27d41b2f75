package com.a4a.lib;

import android.util.Log;

/**
 * 日志工具<br>
 * Logger.getLogger().i("...");
 */
public class Logger {
	private static final String TAG = "JeepTravelCamera";
	private static Logger logger;

	private Logger() {}

	public static synchronized Logger getLogger() {
		if (logger == null) {
			logger = new Logger();
		}
		return logger;
	}

	public void i(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.i(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
