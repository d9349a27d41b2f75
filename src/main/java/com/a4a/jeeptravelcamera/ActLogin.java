/*
 * Logs the user in through one of two social platforms with ShareSDK. A button tap picks the
 * platform and asks it for the current user. The platform reports through onComplete, onError or
 * onCancel, and each of these wraps the outcome in a Message and sends it through UIHandler to
 * handleMessage. On success handleMessage copies the platform name and the user fields into the
 * shared Config and saves it, then either swaps the tab group's content to ActMyReg or finishes.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.a4a.jeeptravelcamera.dao.Config;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 登录:新浪微博或QQ空间
 */
public class ActLogin extends MyActivity implements PlatformActionListener, Handler.Callback {
	/**
	 * Message codes that carry each platform callback over to handleMessage.
	 */
	private static final int MSG_LOGIN = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		findViewById(R.id.btnLoginWeibo).setOnClickListener(this);
		findViewById(R.id.btnLoginQQ).setOnClickListener(this);
		ShareSDK.initSDK(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the QQ button selects the weibo platform.
		String name = v.getId() == R.id.btnLoginQQ ? "QZone" : "SinaWeibo";
		StatService.onEvent(this, "登录", name, 1);
		Platform pf = ShareSDK.getPlatform(this, name);
		pf.setPlatformActionListener(this);
		// A null argument asks for the current account; the result comes back through one of the
		// three listener callbacks.
		pf.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		// The platform name and the result map travel together in obj and are unpacked in that
		// order in handleMessage.
		msg.obj = new Object[] { plat.getName(), res };
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ERROR;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_CANCEL;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN:
			Object[] o = (Object[]) msg.obj;
			HashMap<?, ?> res = (HashMap<?, ?>) o[1];
			Config cfg = app.getConfig();
			cfg.setLoginMethod(o[0].toString());
			// String.valueOf turns a missing key into the text "null", not a null reference.
			cfg.setNickName(String.valueOf(res.get("screen_name")));
			cfg.setAvatarUrl(String.valueOf(res.get("profile_image_url")));
			cfg.setLoginId(String.valueOf(res.get("id")));
			cfg.setToken(String.valueOf(res.get("token")));
			app.saveConfig();
			// Inside the tab's activity group, the group's single child "SecondActivity" is
			// replaced with the registration page; a standalone login page simply closes.
			if (getParent() instanceof ActMyGroup) {
				Intent intent = new Intent(this, ActMyReg.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = ActMyGroup.group.getLocalActivityManager().startActivity("SecondActivity", intent);
				ActMyGroup.group.setContentView(w.getDecorView());
			} else {
				finish();
			}
			break;
		case MSG_ERROR:
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			break;
		case MSG_CANCEL:
			Toast.makeText(this, "已取消登录", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}
}
