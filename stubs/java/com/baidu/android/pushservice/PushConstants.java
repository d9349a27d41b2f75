// Stand-in for the Baidu push SDK's constants (com.baidu.android.pushservice): only the login type the app uses.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
