/*
 * Shows a user's profile page: a header with avatar, name and counts, and a three-column grid of
 * photos loaded page by page from the server. Background threads fetch JSON through the shared
 * ServiceUltimate and post the raw string to the handler, which parses it on the UI thread into
 * Photo objects and appends them to lstPhoto, the list the grid adapter shows. The tab buttons
 * switch gUrl between uploaded and favorite photos, reset paging, and bump listId so late replies
 * for the old tab are dropped. With no "uid" extra the page shows the signed-in user, identified
 * by sid. With one it shows that other user and hides the editing controls.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.a4a.jeeptravelcamera.view.PullToRefreshView;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMyCenter extends MyActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list shared with the adapter: the handler appends to it, tab switches clear it, and
	 * item clicks pass it whole to the photo viewer.
	 */
	private List<Photo> lstPhoto;
	PullToRefreshView mPullToRefreshView;
	LstPicDataAdapter adapter;
	GridView mGridView;
	/**
	 * 1-based page index sent with each page request; a footer pull increments it and a tab switch
	 * resets it to 1.
	 */
	private int curPage = 1;
	/**
	 * Used only to compute each photo's running index, while the requests pass 12 directly, so the
	 * two must agree.
	 */
	private int pageSize = 12;
	/** 切换作品/收藏的次数,切换前发出的请求结果不再加入列表 */
	private int listId = 0;
	private ProgressBar progressBarLoading;
	private ServiceUltimate service;
	String data;
	String gUrl;
	/**
	 * After onCreate this holds a query fragment, either "uid=<id>" or "sid=<sid>", appended to
	 * the list and count URLs; the count handler checks it for "uid" to choose which labels to
	 * fill.
	 */
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_center);

		progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

		findViewById(R.id.btnShowMy).setOnClickListener(this);
		findViewById(R.id.btnShowFav).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnSet).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.lblTitle);
		tv.setTypeface(getFontZh());

		ImageView iv = (ImageView) findViewById(R.id.imgAvatar);
		service = new ServiceUltimate(app.getFileCachePath(), true);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);

		lstPhoto = new ArrayList<Photo>();

		adapter = new LstPicDataAdapter(this, lstPhoto);
		mGridView.setAdapter(adapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeee"
				+ this.getIntent().getStringExtra("uid"));
		// A missing or empty "uid" extra means the user's own page; the activity must then sit two
		// levels inside ActMainTab, because getParent().getParent() is cast to it.
		if (this.getIntent().getStringExtra("uid") == null
				|| "".equals(this.getIntent().getStringExtra("uid"))) {
			ActMainTab amt = (ActMainTab) this.getParent().getParent();

			amt.showTip4();

			System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeee"
					+ app.getConfig().getAvatarUrl());

			loadImage(iv, app.getConfig().getAvatarUrl(), service);
			((TextView) findViewById(R.id.lblName)).setText(app.getConfig()
					.getNickName());

		} else {
			// Viewing another user: hide settings and the extra button, show a back button, and
			// hide the favorite count.
			uid = this.getIntent().getStringExtra("uid");
			((TextView) findViewById(R.id.lblName)).setText(this.getIntent()
					.getStringExtra("name"));
			loadImage(iv, this.getIntent().getStringExtra("avatar"), service);
			findViewById(R.id.button).setVisibility(View.GONE);
			findViewById(R.id.btnSet).setVisibility(View.GONE);
			findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);
			
			//设置统计不显示
			findViewById(R.id.lblCount1).setVisibility(View.GONE);
			findViewById(R.id.lblFavNum).setVisibility(View.GONE);
		}

		curPage = 1;

		// In the own-page branch uid was never assigned, so it is still null here and the sid form
		// is chosen.
		if (uid != null) {
			uid = "uid=" + uid;
		} else {
			uid = "sid=" + app.getConfig().getSid();
		}

		// Uploaded photos are the default tab; initData's thread reads gUrl and curPage when it
		// runs, not when it is created.
		gUrl = app.URL_GET_PICS_ME + uid;
		initData();

		MobileAppTracker.initialize(this);
	}

	/**
	 * Fetches the counts in the background and reports them as message 5; onResume calls it, so
	 * the counts are fetched again each time the page comes back to the front.
	 */
	public void initMyStatus() {

		Thread thd = new Thread() {
			@Override
			public void run() {
				app.getConfig();

				String url = app.URL_GET_COUNT + uid;

				System.out.println("actmycenter =" + url);

				Message message = new Message();
				message.what = 5;
				message.obj = service.getPageData(url,
						0, curPage, 12);

				handler.sendMessage(message);
			}
		};
		thd.start();

	}

	@Override
	protected void onResume() {
		super.onResume();

		progressBarLoading.setVisibility(View.GONE);
		initMyStatus();

		StatService.onResume(this);

		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);

		MobileAppTracker.onPause(this);
	}

	public void onClick(View v) {
		log.e("click banner");
		if (v.getId() == R.id.btnPrev) {
			this.finish();
		}
		Intent intent;
		Window w;
		View view;

		switch (v.getId()) {
		case R.id.btnPrev:
			this.finish();
			break;
		// Settings opens inside the ActMyGroup container by swapping that container's content
		// view, not as a separate activity on the back stack.
		case R.id.btnSet:
			intent = new Intent(this, ActMySet.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			w = ActMyGroup.group.getLocalActivityManager().startActivity(
					"SecondActivity", intent);
			view = w.getDecorView();
			ActMyGroup.group.setContentView(view);

			StatService.onEvent(this, "设置", "点击设置按钮", 1);
			MobileAppTracker.trackEvent("右上按钮", "header", "个人设置", 0,
					this);

			break;

		// Both tab buttons reset the same way: highlight the button, empty the list and adapter,
		// point gUrl at the chosen feed, return to page 1, and bump listId before loading, so any
		// reply still in flight under the old id is ignored.
		case R.id.btnShowMy:
			setButtonBg(R.id.btnShowMy);

			lstPhoto.clear();

			adapter.clearData();
			adapter.notifyDataSetChanged();

			gUrl = app.URL_GET_PICS_ME + uid;
			curPage = 1;
			listId++;
			initData();

			StatService.onEvent(this, "我的上传", "点击我的上传", 1);
			MobileAppTracker.trackEvent("个人主页", "middle", "图片", 0, this);

			break;
		case R.id.btnShowFav:
			setButtonBg(R.id.btnShowFav);

			lstPhoto.clear();

			adapter.clearData();
			adapter.notifyDataSetChanged();

			gUrl = app.URL_GET_PICS_FAV + uid;
			curPage = 1;
			listId++;
			initData();

			StatService.onEvent(this, "我的收藏", "点击我的收藏", 1);
			MobileAppTracker.trackEvent("个人主页", "middle", "收藏", 0, this);
			break;
		case R.id.btnAdd:
			showSysAblum();

			StatService.onEvent(this, "选择图片上传", "点击选择图片上传", 1);
			MobileAppTracker.trackEvent("个人主页", "middle", "添加", 0, this);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the system image picker from the parent activity with request code 1, the code
	 * onActivityResult checks.
	 */
	private void showSysAblum() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		getParent().startActivityForResult(picture, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("cccccccccccccccccccccccccccccccccccccccccc");

		// The returned Uri is resolved to a file path through the MediaStore DATA column, and that
		// path is passed to ActPhotoUpload under the key "pic".
		if (requestCode == 1 && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String picturePath = c.getString(columnIndex);
			log.i(picturePath);
			c.close();
			System.out
					.println("===============================================");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pic", picturePath);
			gotoPage(ActPhotoUpload.class, map);

		}
	}

	// 设置个人中心上方的按钮背景
	private void setButtonBg(int id) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);
		// Clears every child's background first so only the chosen button keeps the highlight.
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i);
			v.setBackgroundResource(0); // 设置为无背景
		}
		View v = ll.findViewById(id);
		v.setBackgroundResource(R.drawable.my_center_buttonbg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void initData() {
		// Captures listId at call time; the handler compares it with the current value to discard
		// pages from a tab that is no longer shown.
		final int list = listId;
		Thread thd = new Thread() {
			@Override
			public void run() {
				System.out.println("actmycenter =" + gUrl);

				Message message = new Message();
				message.obj = service
						.getPageData(gUrl,
								0,
								curPage, 12);
				message.arg1 = list;
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		thd.start();

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 is a photo page, accepted only if no tab switch happened after the request
			// was made.
			if (msg.what == 1 && msg.arg1 == listId) {
				try {
					data = (String) msg.obj;
					JSONArray json = new JSONObject(data).getJSONArray("data");

					for (int i = 0; i < json.length(); i++) {
						JSONObject o = json.getJSONObject(i);

						Photo photo = new Photo();
						photo.setThumbUrl(o.getString("small"));
						photo.setUrl(o.getString("pic"));
						photo.setTag(o.getString("tag"));
						photo.setKeyword(o.getString("keyword"));
						photo.setWeibo(o.getString("title"));
						photo.setWeiboAvatarUrl(o.getString("avatar"));
						photo.setSid(o.getString("id"));
						photo.setWeiboNick(o.getString("author"));
						photo.setAddress(o.getString("address"));
						photo.setName(o.getString("name"));
						// Running index across pages, e.g. page 3, item 4 gives (3-1)*12+4 = 28.
						photo.setCountId((curPage - 1) * pageSize + i);

						String gps = o.getString("gps");
						// gps is expected as "lat,long"; a value with no comma, or one that splits
						// into other than two parts, leaves the coordinates unset.
						if (gps.indexOf(",") != -1) {
							String[] g = gps.split(",");
							if (g.length == 2) {
								photo.setGpsLat(g[0]);
								photo.setGpsLong(g[1]);
							}
						}
						lstPhoto.add(photo);
					}
					adapter.notifyDataSetChanged();

					// Only footer loads (page above 1) close the footer spinner, one second later;
					// the first page load is not started from the footer.
					if (curPage > 1) {
						mPullToRefreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullToRefreshView.onFooterRefreshComplete();
							}
						}, 1000);
					}
				} catch (Exception ex) {
					// Any JSON error or missing field ends up here, including a reply that is not
					// JSON. It shows a no-photos toast and closes the footer spinner so it does
					// not stay open.
					ex.printStackTrace();
					Toast.makeText(ActMyCenter.this, "没有相片",
							Toast.LENGTH_SHORT).show();
					mPullToRefreshView.onFooterRefreshComplete();
				}
			} else if (msg.what == 5) {
				try {
					String get = msg.obj.toString();
					JSONObject obj = new JSONObject(get);
					// Another user's page (the uid form) fills only the works count, since its
					// favorite label is hidden; the own page fills both.
					if (uid.indexOf("uid") != -1) {
						((TextView) findViewById(R.id.lblWorkNum))
								.setText(obj.getString("totalWorks"));
					} else {
						((TextView) findViewById(R.id.lblWorkNum))
								.setText(obj.getString("totalWorks"));
						((TextView) findViewById(R.id.lblFavNum))
								.setText(obj.getString("totalFav"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The progress bar shown here is hidden again in onResume when the viewer returns. The
		// full list and the tapped position are passed so the viewer can move through every loaded
		// photo.
		progressBarLoading.setVisibility(View.VISIBLE);
		Intent intent = new Intent();

		intent.setClass(this, ActPhotoView.class);
		intent.putExtra("data", (ArrayList<Photo>) lstPhoto);
		intent.putExtra("id", position);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// The next page is appended by initData, and the handler closes the footer spinner once
		// that page has been added.
		curPage++;

		initData();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down does not reload anything; it only closes the header spinner after one
		// second.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
