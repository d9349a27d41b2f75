/*
 * Shows the act_my_yinshi layout. Its only handled button, btnPrev, replaces the content of
 * ActMyGroup.group with ActMySet through that group's LocalActivityManager, so ActMyGroup.group
 * must already be set. On resume, the upload progress bar is hidden, and the resume and pause
 * hooks report to the Baidu and MobileAppTracker statistics.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

public class ActYinShi extends MyActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_yinshi);
		
		findViewById(R.id.btnPrev).setOnClickListener(this);
		progressBarUpload = (ProgressBar) findViewById(R.id.progressBarUpload);
		MobileAppTracker.initialize(this); // 初始化MAT API
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressBarUpload.setVisibility(View.GONE);
		StatService.onResume(this); // 统计用户在APP上停留的时间
		MobileAppTracker.onResume(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		log.e("click banner");
		switch (v.getId()) {
		case R.id.btnPrev:
			// 在 ActMyGroup 中返回 ActMySet 页
			Intent intent = new Intent(this, ActMySet.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// ActMySet is started under the id "SecondActivity" with FLAG_ACTIVITY_CLEAR_TOP, and
			// the decor view of the returned window becomes the group's content.
			Window w = ActMyGroup.group.getLocalActivityManager()
					.startActivity("SecondActivity", intent);
			View view = w.getDecorView();
			ActMyGroup.group.setContentView(view);
			break;

		default:
			break;
		}
	}

	private ProgressBar progressBarUpload;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		 MobileAppTracker.onPause(this);
	}

}
