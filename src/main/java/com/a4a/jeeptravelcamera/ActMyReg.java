/*
 * Registration form that finishes a login by sending a nickname and phone number to the server,
 * prefilled from the saved config. A background thread downloads the avatar through Service and
 * posts the local file path as message 16, and the handler shows it with rounded corners.
 * Finishing posts the form from another thread. On a status "ok" reply it stores the returned sid,
 * marks the user logged in, saves the config and sends message 11, which replaces the ActMyGroup
 * content with ActMyCenter. Skipping sends 11 right away; any failure sends 12, which hides the
 * progress bar and shows a login-failed toast.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.lib.BitmapUtil;
import com.a4a.lib.Service;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class ActMyReg extends MyActivity implements View.OnClickListener {

	private Service service;
	private ProgressBar progressBarUpload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		service = new Service(app.getFileCachePath(), true);

		setContentView(R.layout.act_my_reg);
		findViewById(R.id.btnLoginWeibo).setOnClickListener(this);
		findViewById(R.id.btnLoginQQ).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		
		TextView tv = (TextView) findViewById(R.id.lblTitle);
		tv.setTypeface(this.getFontZh());
		
		((TextView)(this.findViewById(R.id.txtName))).setText(app.getConfig().getNickName());
		((TextView)(this.findViewById(R.id.txtPhone))).setText(app.getConfig().getPhone());


		Thread thd = new Thread() {
			@Override
			public void run() {
				String url = app.getConfig().getAvatarUrl();
				String avatar = service.getDataImage(url);
				Message msg = new Message();
				msg.what = 16;
				msg.obj = avatar;

				handler.sendMessage(msg);
			}
		};
		thd.start();
		
		RelativeLayout layoutBtn = (RelativeLayout) this
				.findViewById(R.id.contentbtn);
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) layoutBtn
				.getLayoutParams();
		// The button bar sits 75dp above the bottom on screens at least 1080 px wide, and 50dp
		// above it otherwise.
		if (this.mIntScreenWidth >= 1080) {
			l.bottomMargin = dip2px(this, 75);
		} else {
			l.bottomMargin = dip2px(this, 50);
		}
		
		progressBarUpload = (ProgressBar) findViewById(R.id.progressBarUpload);
		
		MobileAppTracker.initialize(this);
	}

	public void onClick(View v) {
		log.e("click banner");
		if (v.getId() == R.id.btnPrev) {
			this.finish();
		}
		switch (v.getId()) {
		// btnLoginWeibo works as the finish button and btnLoginQQ as the skip button, as their
		// event labels show.
		case R.id.btnLoginWeibo:
			this.saveInfo();
			StatService.onEvent(this, "完成", "注册完成", 1);
			MobileAppTracker.trackEvent("个人主页", "middle", "完成", 0, this);
			break;
		case R.id.btnLoginQQ:
			
			// Skip still ends up logged in, because the handler for message 11 sets the login flag
			// and saves the config.
			progressBarUpload.setVisibility(View.VISIBLE);
			
			Message msg = new Message();
			msg.what = 11;
			handler.sendMessage(msg);
			StatService.onEvent(this, "跳过", "注册跳过", 1);
			
			MobileAppTracker.trackEvent("个人主页", "middle", "跳过", 0, this);

			break;

		default:
			break;
		}
	}

	private void saveInfo() {
		String phone = ((TextView)(this.findViewById(R.id.txtPhone))).getText().toString();
		// An empty phone stops the upload and shows a toast. Name and phone are written to the
		// config before the thread starts, because the thread reads them back from there.
		if (phone.length() != 0) {
			progressBarUpload.setVisibility(View.VISIBLE);
			
			app.getConfig().setNickName(((TextView)(this.findViewById(R.id.txtName))).getText().toString());
			app.getConfig().setPhone(phone);
			
			// 上传，结果是Sid
			Thread thd = new Thread() {
				@Override
				public void run() {
					HashMap<String, String> post = new HashMap<String, String>();

					// Sid and login method come from the config as set before this screen; the
					// server replies with the sid to keep.
					post.put("sid", app.getConfig().getSid());
					post.put("method", app.getConfig().getLoginMethod());
					post.put("name", app.getConfig().getNickName());
					post.put("phone", app.getConfig().getPhone());

					String data = service.httpPost(app.URL_LOGIN, post);

					log.i(data);

					try {
						JSONObject json = new JSONObject(data);
						if (json.getString("status").equals("ok")) {
							String sid = json.getString("sid");
							// The sid is replaced only when it is missing or different; saveConfig
							// then saves it together with the login flag.
							if (app.getConfig().getSid() == null
									|| (!app.getConfig().getSid().equals(sid))) {
								app.getConfig().setSid(sid);
							}

							app.getConfig().setLogin(true);
							app.saveConfig();

							Message msg = new Message();
							msg.what = 11;
							handler.sendMessage(msg);
						} else {
							// 登录失败
							Message msg = new Message();
							msg.what = 12;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// A null or non-JSON reply also reports failure, through the same message
						// 12.
						handler.sendEmptyMessage(12);
					}
				}
			};
			thd.start();
		} else {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);
		
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
		
		MobileAppTracker.onPause(this);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 11 saves the login flag again and swaps the container's content view to
			// ActMyCenter, started with CLEAR_TOP.
			if (msg.what == 11) {
				app.getConfig().setLogin(true);
				app.saveConfig();
				Intent intent = new Intent(ActMyReg.this, ActMyCenter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        Window w = ActMyGroup.group.getLocalActivityManager()
		                .startActivity("SecondActivity", intent);
		        View view = w.getDecorView();
		        ActMyGroup.group.setContentView(view);
			} else if (msg.what == 12) {
				progressBarUpload.setVisibility(View.GONE);
				Toast.makeText(ActMyReg.this, "登录失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 16) {
				// If obj is null, or decoding or rounding the avatar throws, the exception becomes
				// an avatar-failure toast rather than a crash.
				try {
					
					String avatar = msg.obj.toString();
					System.out.println(avatar);
					
					ImageView iv = (ImageView) findViewById(R.id.imageAvatar);
					iv.setImageBitmap(BitmapUtil.toRoundCorner(
			    			 BitmapFactory.decodeFile(avatar),
			    			1.2f)
			    			);
					
				} catch (Exception ex) {
					Toast.makeText(ActMyReg.this, "头像获取失败",
							Toast.LENGTH_SHORT).show();
				}
			};
		};
	};

}
