/*
 * Screen for editing the user's nickname and phone, saving them to the shared app config and the
 * server, or logging out. Each navigation starts an activity in ActMyGroup.group's local activity
 * manager under the id "SecondActivity" and makes its decor view the group's content, so the group
 * shows one child in that slot. Saving posts on a background thread and reports back through
 * handler with what 11 or 12.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a4a.lib.Service;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class ActMySet extends MyActivity implements View.OnClickListener {

	private Service service;
	private ProgressBar progressBarUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_set);
		
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
		
		TextView t = (TextView)findViewById(R.id.txtName);
		// Fields are prefilled from the stored config, which saveInfo later reads back as the
		// values to send.
		t.setText( app.getConfig().getNickName() );
		
		TextView t1 = (TextView)findViewById(R.id.txtPhone);
		t1.setText( app.getConfig().getPhone() );
		
		service = new Service(true);
		
		TextView tv = (TextView)findViewById(R.id.lblTitle);
		tv.setTypeface(getFontZh());
		
		progressBarUpload = (ProgressBar)findViewById(R.id.progressBarUpload);
		
		MobileAppTracker.initialize(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The progress bar is hidden again on every resume.
		progressBarUpload.setVisibility(View.GONE);
		
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.button2) {
			Intent intent = new Intent(this, ActYinShi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Reusing the same id with CLEAR_TOP swaps the group's child view rather than opening
			// a separate screen.
			Window w = ActMyGroup.group.getLocalActivityManager().startActivity("SecondActivity", intent);
			View view = w.getDecorView();
			ActMyGroup.group.setContentView(view);
			StatService.onEvent(this, "隐私条款", "点击隐私条款", 1);
			
		} else if (id == R.id.btnPrev) {
			saveInfo();
			MobileAppTracker.trackEvent( "修改", "个人信息", this );
		} else if (id == R.id.btnExit) {
			try {
				// The logged-in flag is cleared and persisted before switching to the login
				// screen; if any step throws, the trace is printed and both tracking events below
				// still fire.
				app.getConfig().setLogin(false);
				app.saveConfig();
				Intent intent = new Intent(this, ActLogin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = ActMyGroup.group.getLocalActivityManager().startActivity("SecondActivity", intent);
				View view = w.getDecorView();
				ActMyGroup.group.setContentView(view);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			StatService.onEvent(this, "退出", "点击退出按钮", 1);
			MobileAppTracker.trackEvent( "个人设置", "middle", "退出", 0, this );
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Success (11) and failure (12) are handled the same way: both go back to ActMyCenter
			// on the handler's thread.
			if (msg.what == 11 || msg.what == 12) {
				// 保存成功或失败后都返回个人中心
				Intent intent = new Intent(ActMySet.this, ActMyCenter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = ActMyGroup.group.getLocalActivityManager().startActivity("SecondActivity", intent);
				View view = w.getDecorView();
				ActMyGroup.group.setContentView(view);
			}
		}
	};

	private void saveInfo() {

		// The config takes the edited values before the request is sent, so they stay stored
		// locally even when the server reports failure.
		app.getConfig().setNickName(((TextView) findViewById(R.id.txtName)).getText().toString());

		app.getConfig().setPhone(((TextView) findViewById(R.id.txtPhone)).getText().toString());

		// 向服务器更新会员信息

		 new Thread() {
		 public void run() {
	
		 HashMap<String, String> post = new HashMap<String, String>();
		
		 post.put("sid", app.getConfig().getSid());
		 post.put("method", app.getConfig().getLoginMethod());
		 post.put("name", app.getConfig().getNickName());
		 post.put("phone", app.getConfig().getPhone());
		 // If the reply is not JSON with a "status" key, the parse throws and the catch below
		 // sends 12.
		 String result = service.httpPost(app.URL_LOGIN, post);
		 log.i(result);
		
		 try {
		 JSONObject json = new JSONObject(result);

		 if (json.getString("status").equals("ok")) {
		 //更新成功后，更新sid
		String sid = json.getString("sid");
		// The stored sid is replaced only when it is missing or differs from the server's; login
		// is then set true and the config saved before 11 is sent.
		if (app.getConfig().getSid() == null || !app.getConfig().getSid().equals(sid)) {
			app.getConfig().setSid(sid);
		}
		app.getConfig().setLogin(true);
		app.saveConfig();
		 Message msg = new Message();
		 msg.what = 11;
		 handler.sendMessage(msg);
		 } else {
		 Message msg = new Message();
		 msg.what = 12;
		 handler.sendMessage(msg);
		 }
		 } catch (Exception e1) {
		 e1.printStackTrace();
		 handler.sendEmptyMessage(12);
		 }
		
		}
		 }.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
