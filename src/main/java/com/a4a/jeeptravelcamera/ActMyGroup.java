/*
 * Hosts the second tab's content as one embedded child activity with the id "SecondActivity": the
 * personal center when Config says the user is logged in, otherwise the login page. The static
 * group field lets child pages replace that child later.
 */
package com.a4a.jeeptravelcamera;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 我的主页的页面组:已登录显示个人中心,否则显示登录
 */
public class ActMyGroup extends ActivityGroup {
	public static ActMyGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference is overwritten on every create, so it always points to the latest
		// group.
		group = this;
		AppConfig app = (AppConfig) getApplication();
		Class<?> cls = app.getConfig().isLogin() ? ActMyCenter.class : ActLogin.class;
		Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Starting again under the same id with CLEAR_TOP replaces the current child rather than
		// stacking a new one.
		Window w = getLocalActivityManager().startActivity("SecondActivity", intent);
		setContentView(w.getDecorView());
	}

	/** 相册选择的结果交给当前页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an ActMyCenter child gets the result forwarded; for any other child it is dropped.
		Activity child = getLocalActivityManager().getCurrentActivity();
		if (child instanceof ActMyCenter) {
			((ActMyCenter) child).onActivityResult(requestCode, resultCode, data);
		}
	}
}
