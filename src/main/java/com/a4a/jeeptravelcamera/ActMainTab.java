/*
 * Builds the two main tabs, each hosting an activity through an Intent: the first receives the tab
 * bar height, and the second is the ActMyGroup page group. The starting tab comes from the "index"
 * extra and defaults to 0. A tip overlay hides itself on tap, and showTip4 shows it at most once,
 * using a preferences flag.
 */
package com.a4a.jeeptravelcamera;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 主页签:作品列表与我的主页
 */
public class ActMainTab extends TabActivity {
	private static final int[] TAB_ICONS = { R.drawable.btn_home, R.drawable.btn_my };
	private static final String[] TAB_NAMES = { "首页", "我的" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab);
		TabHost tabHost = getTabHost();
		// This is the height from the layout params; if the layout uses wrap_content or
		// match_parent it is a negative constant rather than pixels.
		int tabHeight = tabHost.getTabWidget().getLayoutParams().height;
		Intent[] intents = { new Intent(this, UltimateMain1.class).putExtra("tabHeight", tabHeight),
				new Intent(this, ActMyGroup.class) };
		for (int i = 0; i < intents.length; i++) {
			View indicator = getLayoutInflater().inflate(R.layout.tab_style, null);
			((ImageView) indicator.findViewById(R.id.imgTab)).setImageResource(TAB_ICONS[i]);
			((TextView) indicator.findViewById(android.R.id.title)).setText(TAB_NAMES[i]);
			// Each tab's tag is its index as text, which matches the numbers setCurrentTab uses.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator).setContent(intents[i]));
		}
		tabHost.setCurrentTab(getIntent().getIntExtra("index", 0));
		findViewById(R.id.imgTips).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
	}

	/** 我的主页的提示图,只显示一次 */
	public void showTip4() {
		SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
		// The flag defaults to true so the first call shows the tip, and writing false straight
		// after makes every later call a no-op.
		if (sp.getBoolean("isShowTip4", true)) {
			findViewById(R.id.imgTips).setVisibility(View.VISIBLE);
			sp.edit().putBoolean("isShowTip4", false).commit();
		}
	}
}
