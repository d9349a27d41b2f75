/*
 * Main screen built around a sliding menu with left, right and center panes, each filled by a
 * fragment. onCreate sets up the panes, runs an update check and initializes a tracking SDK. A
 * list click opens the left view and, 400 ms later, asks ViewPageFragment to show the clicked
 * item's tag and position. Intent extras adjust the screen: "tabHeight" is exposed through
 * getTabHeight and "tag" pins a page.
 */
package com.a4a.jeeptravelcamera;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

import com.a4a.jeeptravelcamera.service.UpdateManager;
import com.a4a.jeeptravelcamera.slidingmenu.LeftFragment;
import com.a4a.jeeptravelcamera.slidingmenu.RightFragment;
import com.a4a.jeeptravelcamera.slidingmenu.SlidingMenu;
import com.a4a.jeeptravelcamera.slidingmenu.ViewPageFragment;
import com.a4a.lib.Logger;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.List;

public class UltimateMain1 extends MyFragmentActivity implements
		AdapterView.OnItemClickListener{
	float x1,x2,y1,y2;
	private Logger log=Logger.getLogger();
	SlidingMenu mSlidingMenu;
	LeftFragment leftFragment;
	HorizontalScrollView view;
	public static int menuWidth=0;
	public static int SHOW_2012=0;
	public static int SHOW_2013=1;
	protected  int mIntScreenWidth;// 屏幕分辨率宽度
	protected  int mIntScreenHeight;// 屏幕分辨率高度
	ViewPageFragment viewPageFragment;
	/**
	 * Read from the "tabHeight" intent extra in init; 0 when absent.
	 */
	private int tabHeight=0;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_ultimatet_main);
		init();
		
     	// The cache path gets a trailing slash before it is passed to UpdateManager.
     	UpdateManager um = new UpdateManager(this, "http://geographic.example/app/android/update.php", app.getFileCachePath() + "/", true);// 更新
     	um.isNeedUpdate();
     	
		MobileAppTracker.initialize(this);          // Init our SDK
	}

	private void init() {
		mSlidingMenu=(SlidingMenu)findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		// All three fragments are placed in one transaction into the frames of the views inflated
		// just above, so those views must be set first.
		FragmentTransaction t= this.getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		t.replace(R.id.left_frame, leftFragment);
		RightFragment rightFragment = new RightFragment();
		t.replace(R.id.right_frame, rightFragment);
		viewPageFragment = new ViewPageFragment();
		tabHeight = getIntent().getIntExtra("tabHeight", 0);
		t.replace(R.id.center_frame, viewPageFragment);
		t.commit();
		// a "tag" extra opens a fixed page with sliding disabled
		if(getIntent().getStringExtra("tag")!=null){
			System.out.println(getIntent().getStringExtra("tag"));
			viewPageFragment.setTag(getIntent().getStringExtra("tag"));
			mSlidingMenu.setCanSliding(false, false);
		}
		else{
			// Untagged screens allow sliding with the first flag true; the second flag is false in
			// both cases.
			mSlidingMenu.setCanSliding(true, false);
		}
	}

	public int getTabHeight(){
		return this.tabHeight;
	}
	/**
	 * Forwards the menu items to the left fragment, which exists only after init has run.
	 */
	public void updateMenuItem(List<String> json){
		leftFragment.updateMenuItem(json);
	}
 
	/**
	 * Same call as the tagged case, so sliding is turned off.
	 */
	public void banMenu(){
		mSlidingMenu.setCanSliding(false, false);
	}
	public void showLeftMenu(){
		mSlidingMenu.showLeftView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.mSlidingMenu.showLeftView();
		// The clicked view's tag string and position are captured now and applied 400 ms after the
		// left view is shown.
		handler.postDelayed(new ShowData(view.getTag().toString(), position), 400);
		
	}
	/**
	 * Runnable that carries one click's tag and position to ViewPageFragment.showData on the
	 * handler's thread.
	 */
	class ShowData implements Runnable{   
		String tag;
		int position;
		ShowData(String tag,int position){
			this.tag=tag;
			this.position=position;
		}
        public void run() { 
        	viewPageFragment.showData(tag, position);
        }   
}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Each resume call to the stats and tracking services is paired with a pause call in
        // onPause.
        StatService.onResume(this);//百度
        MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        StatService.onPause(this);
        MobileAppTracker.onPause(this);
	}


	
}
