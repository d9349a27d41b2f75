/*
 * Shows the photos passed in the launching intent as a swipeable pager, each page with its image
 * and an HTML description, plus a footer for the author, favoriting, reporting and location.
 * curPhoto is the shared pointer to the selected photo; onCreate sets it from the intent index,
 * and onPageSelected replaces it and resets the per-photo flags. Network calls run on background
 * threads and report back through the handler with message codes, so the UI changes happen on the
 * main thread. The delayed distance popup sets isHaveGps and the log thread sets isMy, and both
 * decide what the location form offers. An edited address comes back through app.temp in onResume,
 * is posted by AddressUpdater, and on success is redrawn when the location form closes.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.a4a.lib.MD5;
import com.a4a.lib.WebExplore;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActPhotoView extends MyActivity implements View.OnClickListener
{
	/**
	 * Pager whose page views are given ids equal to their positions, so onPageSelected can find a
	 * page with vp.findViewById(position).
	 */
	ViewPager vp;
	TextView txtName;
	ImageView avatar;
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ServiceUltimate service;
	/**
	 * Photo that every footer action works on; it is replaced on each page change.
	 */
	private Photo curPhoto;
	private String juBaoText;
	private View curViewPage;
	// 显示距离popWindow
	private PopupWindow mPopupWindow;
	private TextView viewTxtPopJuLi;
	/**
	 * Set true only after the delayed distance calculation in showPopWinJuLi succeeds; it decides
	 * whether navigation is offered and which coordinates the address editor receives.
	 */
	private boolean isHaveGps = false;
	/**
	 * True when the view-log request answers "1"; it shows the add or edit address button on the
	 * location form.
	 */
	private boolean isMy = false;
	/**
	 * Set by a successful address update (code 1218) so closeLocForm knows to reload the
	 * description and the distance.
	 */
	private boolean isUpdateAddress = false;
	private List listPhoto;
	/**
	 * Description WebView of the selected page; the hide-title button toggles it and its tag
	 * records visibility as "1" or "0".
	 */
	private WebView curWebView;

	/**
	 * Runs on the main thread and turns message codes from worker threads into UI changes: 1 marks
	 * the favorite, 11 carries the report JSON, 1214 means the address update failed and 1218
	 * means it succeeded.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				((ImageView) findViewById(R.id.btnFav)).setImageResource(R.drawable.btnfavd);
				// The success toast is shown only when the screen was opened with act=fav, where
				// onCreate favorites automatically.
				if (getIntent().getStringExtra("act") != null && getIntent().getStringExtra("act").equals("fav")) Toast.makeText(ActPhotoView.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 11)
			{
				try
				{
					// Expects a JSON body with a status field; a missing field or non-JSON text
					// throws and lands in the same failure toast.
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getString("status").equals("ok"))
					{
						Toast.makeText(ActPhotoView.this, "举报成功", Toast.LENGTH_SHORT).show();
						closeJuBaoForm();
					}
					else
					{
						Toast.makeText(ActPhotoView.this, "举报失败 网络错误", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception ex)
				{
					Toast.makeText(ActPhotoView.this, "举报失败 网络错误", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			}
			else if (msg.what == 1214)
			{
				Toast.makeText(ActPhotoView.this, "更新失败", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 1218)
			{
				Toast.makeText(ActPhotoView.this, "更新成功", Toast.LENGTH_SHORT).show();
				isUpdateAddress = true;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_view_main);
		// The index defaults to 0 when no id extra is given, and it selects both the first photo
		// and the starting pager item.
		int curId = getIntent().getIntExtra("id", 0);
		listPhoto = (ArrayList) getIntent().getSerializableExtra("data");
		curPhoto = (Photo) listPhoto.get(curId);
		service = new ServiceUltimate(app.getFileCachePath(), true);
		
		TextView tv = (TextView)findViewById(R.id.lblTitle);
		tv.setTypeface(getFontEn());
		findViewById(R.id.btnFav).setOnClickListener(this);
		findViewById(R.id.imgJuBao).setOnClickListener(this);
		ImageView btnImgShare = (ImageView) findViewById(R.id.btnImgShare);
		findViewById(R.id.hideTitle).setOnClickListener(this);
		findViewById(R.id.imgBtnLoc).setOnClickListener(this);
		btnImgShare.setOnClickListener(this);
		btnImgShare.setTag(curPhoto);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		// Opening with act=fav favorites the photo right away, which is the same as tapping the
		// favorite button.
		if(getIntent().getStringExtra("act")!=null && getIntent().getStringExtra("act").equals("fav")){
			setFav();
		}
		

		findViewById(R.id.formSel2).setOnClickListener(this);
		findViewById(R.id.formSel3).setOnClickListener(this);
		findViewById(R.id.formSel4).setOnClickListener(this);
		findViewById(R.id.formSel5).setOnClickListener(this);
		findViewById(R.id.formClose).setOnClickListener(this);

		findViewById(R.id.formClose2).setOnClickListener(this);
		findViewById(R.id.formSel55).setOnClickListener(this);
		findViewById(R.id.formSel22).setOnClickListener(this);
		findViewById(R.id.formSel33).setOnClickListener(this);

		txtName = (TextView) findViewById(R.id.txtWeiBoNick);
		avatar = (ImageView) findViewById(R.id.imageViewAvatar);
		avatar.setOnClickListener(this);
		
		vp = (ViewPager) findViewById(R.id.viewPager);
		log.i("onCreate onCreate ");
		// The adapter must be set before setCurrentItem so the start index has pages to select.
		vp.setAdapter(new ViewPagerAdapter(listPhoto));
		vp.setCurrentItem(curId);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
		StatService.onEvent(this, "完整图片", "查看图片" + curPhoto.getSid(), 1);
		MobileAppTracker.initialize(this);
	}

	/**
	 * Fills the shared footer from curPhoto rather than from the page passed in, restarts the
	 * distance popup and logs the view on a new thread.
	 */
	private void initFooterBar(View pageView)
	{
		try
		{
			// Only URLs that start with "http" are loaded; anything else falls back to the default
			// avatar.
			if (curPhoto.getWeiboAvatarUrl() != null && curPhoto.getWeiboAvatarUrl().indexOf("http") == 0)
			{
				loadImage(avatar, curPhoto.getWeiboAvatarUrl());
			}
			else
			{
				avatar.setImageResource(R.drawable.weibo_tou_default);
			}
			txtName.setText(curPhoto.getWeiboNick());
			showPopWinJuLi();
			new ThreadLogViewPic(curPhoto.getSid()).start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the popup once and on later calls only hides it, then after one second computes the
	 * distance to the photo and shows it below the location button.
	 */
	private void showPopWinJuLi()
	{
		if (mPopupWindow == null)
		{
			View view = getLayoutInflater().inflate(R.layout.act_photo_view_juli_popwindow, null);
			mPopupWindow = new PopupWindow(view, dip2px(this, 75), dip2px(this, 32), true);
			mPopupWindow.setOutsideTouchable(true);// 设置点击窗口外边窗口消失
			mPopupWindow.setFocusable(false);
			viewTxtPopJuLi = (TextView) view.findViewById(R.id.tvPop);
			viewTxtPopJuLi.setText("99999KM");
		}
		else
		{
			mPopupWindow.dismiss();
		}
		// Reset first so that, if the delayed step fails, GPS-dependent actions treat the photo as
		// having no location.
		isHaveGps = false;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					float[] results = new float[1];
					MapPoint mp = app.getGpsMapPoint();
					// Throws when the photo's coordinates do not parse as numbers, which leaves
					// the popup hidden and isHaveGps false.
					Location.distanceBetween(Double.parseDouble(curPhoto.getGpsLat()), Double.parseDouble(curPhoto.getGpsLong()), mp.getLatitude(), mp.getLongitude(), results);
					// 转化成千米
					results[0] = results[0] / 1000;
					// For example, 12345.6 metres becomes 12.3456 after the division and is shown
					// as "12KM".
					viewTxtPopJuLi.setText(Math.round(results[0]) + "KM");
					mPopupWindow.showAsDropDown(findViewById(R.id.imgBtnLoc), -18, 20);
					isHaveGps = true;
				}
				catch (Exception ex)
				{
				}
			}
		}, 1000);

	}

	public void setImageSrc(ImageView imageView, String path)
	{
		try
		{
			imageView.setImageURI(Uri.parse(path));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy()
	{
		
		// Dismissed before the window goes away so the popup does not outlive the activity.
		if (mPopupWindow != null) mPopupWindow.dismiss();
		super.onDestroy();
	}

	class ViewPagerAdapter extends PagerAdapter
	{
		private List list;

		public ViewPagerAdapter(List list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			// A null or empty list gives zero pages.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page is inflated fresh; its id is set to the position so it can be looked up
			// later.
			View v = getLayoutInflater().inflate(R.layout.act_photo_view, null);
			v.setId(position);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPhoto);
			imageView.setOnClickListener(ActPhotoView.this);
			Photo p = (Photo) list.get(position);
			loadImageShow(imageView, p.getThumbUrl());
			WebView webView = (WebView) v.findViewById(R.id.webViewPicDesc);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			// Tag "1" marks the description as visible, which the hide-title toggle relies on.
			webView.setTag("1");
			webView.setWebViewClient(new WebViewPicDesc(p));
			webView.loadUrl("file:///android_asset/picdesc.html");
			initFooterBar(v);
			// Only the page whose position equals the current photo's count id becomes curWebView
			// at creation; later pages are set in onPageSelected.
			if (curPhoto.getCountId() == position) curWebView = webView;
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}

	}

	public void loadImageShow(ImageView iv, String url)
	{
		loadImage(iv, url, service);
	}

	// 转义后可安全放入 JavaScript 双引号字符串
	private static String escapeJs(String s)
	{
		if (s == null) return null;
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	class WebViewPicDesc extends WebViewClient
	{
		private Photo photo;

		public WebViewPicDesc(Photo p)
		{
			photo = p;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Any URL that contains "app" is handled by the activity instead of being loaded in
			// the WebView.
			if (url.indexOf("app") != -1)
			{
				invokeMyMethod(url);
				return true;
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The title joins name and address with a comma when both are present, for example
			// "Lake" and "West Road" give "Lake,West Road"; with an empty name it is the address
			// alone.
			String title = photo.getName().trim();
			if (!title.equals(""))
			{
				if (!photo.getAddress().trim().equals("")) title += "," + photo.getAddress().trim();
			}
			else if (!photo.getAddress().trim().equals(""))
			{
					title = photo.getAddress().trim();
			}
			// Calls the page's setText script with title, tag, post text and keyword; the post
			// text is URL-encoded while the others are escaped for a double-quoted JavaScript
			// string.
			view.loadUrl("javascript:setText(\"" + escapeJs(title) + "\",\"" + escapeJs(photo.getTag()) + "\",\"" + WebExplore.urlEncode(photo.getWeibo()) + "\",\"" + escapeJs(photo.getKeyword()) + "\")");
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Log.v("message", "error");
			// A load error hides the description so an empty or broken page is not shown.
			view.setVisibility(View.GONE);
		}
	}

	private void invokeMyMethod(String url)
	{
		try
		{
			// Takes the part after the first colon, so "app:showtag" opens the tag listing for the
			// current photo; a URL without a colon throws and is only logged.
			if (url.split(":")[1].equals("showtag"))
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tag", curPhoto.getTag());
				StatService.onEvent(this, "点击话题", "话题" + curPhoto.getTag(), 1);
				gotoPage(UltimateMain1.class, map);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnPrev:
				if (mPopupWindow != null) mPopupWindow.dismiss();
				finish();
				break;
			case R.id.btnImgShare:
				clickOpenShare(curPhoto);
				StatService.onEvent(this, "分享", "图片页面点击分享", 1);
				MobileAppTracker.trackEvent("右上按钮", "header", "转发", 0, this);
				break;
			case R.id.imageViewPhoto:
				clickImagePhoto();
				StatService.onEvent(this, "完整图片", "查看完整图片", 1);
				break;
			case R.id.imageViewAvatar:
			{
				StatService.onEvent(this, "作者页面", "查看作者页面" + curPhoto.getWeiboNick(), 1);
				MobileAppTracker.trackEvent("相片", "footer", curPhoto.getWeiboNick(), 0, this);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", curPhoto.getUid());
				map.put("name", curPhoto.getWeiboNick());
				map.put("avatar", curPhoto.getWeiboAvatarUrl());
				gotoPage(ActMyCenter.class, map);
				break;
			}
			case R.id.hideTitle:
				MobileAppTracker.trackEvent("相片", "footer", curPhoto.getSid(), 0, this);
				// Toggles the description between shown and hidden, using the tag to remember the
				// state.
				if (curWebView.getTag().equals("1"))
				{
					curWebView.setVisibility(View.GONE);
					curWebView.setTag("0");
				}
				else
				{
					curWebView.setVisibility(View.VISIBLE);
					curWebView.setTag("1");
				}
				break;
			case R.id.btnFav:
				setFav();
				break;
				
			case R.id.imgBtnLoc:
				StatService.onEvent(this, "导航", "进入导航" + curPhoto.getSid(), 1);
				MobileAppTracker.trackEvent("相片", "footer", "定位" + curPhoto.getSid(), 0, this);
				showLocForm();
				break;
			case R.id.imgJuBao:
				showJuBaoForm();
				MobileAppTracker.trackEvent("相片", "footer", "举报" + curPhoto.getSid(), 0, this);
				StatService.onEvent(this, "举报", "进入举报" + curPhoto.getSid(), 1);
				break;
			case R.id.formClose:
				closeJuBaoForm();
				break;

			case R.id.formSel2:
				juBao("色情暴力");
				break;
			case R.id.formSel3:
				juBao("版权问题");
				break;
			case R.id.formSel4:
				juBao("其他");
				break;
			case R.id.formSel5:
				closeJuBaoForm();
				break;

			case R.id.formClose2:
				closeLocForm();
				break;

			
			case R.id.formSel33:
				// addLoc
				showModifiyAddrWin();
				break;
			case R.id.formSel22:
				try
				{
					// Navigation needs the distance step to have succeeded; the user's current GPS
					// point is stored as the photo address before a geo: intent opens a map at the
					// photo's coordinates.
					if (isHaveGps)
					{
						Address addr = new Address();
						addr.setMapPoint(app.getGpsMapPoint());
						app.setPhotoAddress(addr);
						Uri mUri = Uri.parse("geo:" + curPhoto.getGpsLat() + "," + curPhoto.getGpsLong());
						Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
						startActivity(mIntent);
					}
					else
					{
						Toast.makeText(this, "没有地理位置", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Covers any failure to start the map, such as no app that handles geo: URIs.
					Toast.makeText(this, "启动地图错误", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.formSel55:
				closeLocForm();
				break;
			case R.id.btnImgClose:
				if (mPopupWindow != null) mPopupWindow.dismiss();
				finish();
				break;
		}
	}

	public void showModifiyAddrWin()
	{

		HashMap<String, String> map = new HashMap<String, String>();
		// Without a working location the address editor gets "0" for both coordinates instead of
		// the photo's values.
		if (!isHaveGps)
		{
			map.put("gpsLat", "0");
			map.put("gpsLong", "0");
		}
		else
		{
			map.put("gpsLat", curPhoto.getGpsLat());
			map.put("gpsLong", curPhoto.getGpsLong());
		}
		map.put("addr", curPhoto.getAddress());
		gotoPage(ActPhotoUploadAddr.class, map);
	}

	private void closeJuBaoForm()
	{
		RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayoutForm);
		r.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_out));
		r.setVisibility(View.GONE);
	}

	private void showJuBaoForm()
	{
		RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayoutForm);
		r.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		r.setVisibility(View.VISIBLE);
	}

	private void showLocForm()
	{
		// Cleared on each opening so that only an update made while this form is open triggers a
		// reload when it closes.
		isUpdateAddress = false;
		findViewById(R.id.formSel33).setVisibility(View.GONE);
		if (isHaveGps)
		{
			((TextView) findViewById(R.id.txtNavTips)).setText("距离为直线距离，实际距离请参考地图导航");
			findViewById(R.id.formSel22).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.formSel33)).setImageResource(R.drawable.btn_loc_edit);
		}
		else
		{
			((TextView) findViewById(R.id.txtNavTips)).setText("该作品因为缺少地理位置，暂不支持导航服务");
			findViewById(R.id.formSel22).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.formSel33)).setImageResource(R.drawable.btn_loc_add);
		}
		// Only the photo's owner sees the add or edit button; for an owner without a location, the
		// tip asks them to add one.
		if (isMy)
		{
			if (!isHaveGps) ((TextView) findViewById(R.id.txtNavTips)).setText("为您的作品添加一个地理位置吧");
			findViewById(R.id.formSel33).setVisibility(View.VISIBLE);
		}
		RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayoutNavForm);
		r.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		r.setVisibility(View.VISIBLE);
	}

	private void closeLocForm()
	{
		RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayoutNavForm);
		r.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_out));
		r.setVisibility(View.GONE);
		// After a successful update the description is reloaded with the new address and the
		// distance is recomputed from the new coordinates.
		if (isUpdateAddress)
		{
			try
			{
				curWebView.setWebViewClient(new WebViewPicDesc(curPhoto));
				curWebView.loadUrl("file:///android_asset/picdesc.html");
				showPopWinJuLi();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void juBao(String text)
	{
		// Stored in a field so the worker thread reads the chosen reason.
		juBaoText = text;
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					// The reason is URL-encoded because it can contain non-ASCII text.
					String result = service.httpGet(app.URL_JUBAO + "&sid=" + app.getConfig().getSid() + "&pid=" + curPhoto.getSid() + "&text=" + WebExplore.urlEncode(juBaoText));
					Message msg = new Message();
					msg.what = 11;
					msg.obj = result;
					handler.sendMessage(msg);
				}
				catch (Exception ex)
				{
					Toast.makeText(ActPhotoView.this, "举报失败 网络错误", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}

	private void setFav()
	{
		// Users who are not logged in go to the login screen with src=fav instead; the analytics
		// events below are sent on both paths.
		if(!app.getConfig().isLogin()){
			Map<String,String> m = new HashMap<String,String>();
			m.put("src", "fav");
			gotoPage(ActLogin.class, m);
		}
		else
		{
			new Thread()
			{
				public void run()
				{
					String result = service.httpGet(app.URL_SET_FAV + "sid=" + app.getConfig().getSid() + "&pid=" + curPhoto.getSid());
					// Any response that contains "ok" counts as success and changes the icon
					// through message 1; other responses give no feedback.
					if (result.indexOf("ok") != -1)
					{
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		StatService.onEvent(this, "收藏", "点击收藏" + curPhoto.getSid(), 1);
		MobileAppTracker.trackEvent("相片", "footer", "收藏" + curPhoto.getSid(), 0, this);
	}

	public void clickImagePhoto()
	{
		Intent i = new Intent();
		i.setClass(this, ActPhotoViewMax.class);
		i.putExtra("path", curPhoto.getBigPicUrl());
		startActivity(i);
	}

	public void clickOpenShare(Photo photo)
	{
		HashMap map = new HashMap();
		String url = photo.getThumbUrl();
		// The picture path is the file-cache directory plus the MD5 of the thumbnail URL and the
		// URL's extension, so ".../a.jpg" becomes "<cache>/<md5>.jpg".
		String file = app.getFileCachePath() + "/" + MD5.getMD5(url) + url.substring(url.lastIndexOf("."));
		map.put("picId", photo.getSid());
		map.put("pic", file);
		map.put("shareMsg", "#" + photo.getTag() + "#" + photo.getWeibo());
		gotoPage(ActPhotoShare.class, map);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.act_pic_view, menu);
		return true;
	}

	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
		// app.temp carries the address result from the editor; it is cleared after use so a later
		// resume does not send the update again.
		if(app.temp != null){
			updateAddress(app.temp);
			app.temp = null;
		}
		
		
	}
	
	private void updateAddress(String gps){
		if(gps != null){
			try{
				// Splits only at the last two "x" characters, so "Road x5x31.2x121.5" gives
				// address "Road x5", latitude "31.2" and longitude "121.5"; input with fewer than
				// two x throws and is ignored.
				String[] s = gps.split("x(?=[^x]*(x[^x]*)?$)");//地址中也可能有x,按最后两个x分割
				new AddressUpdater(s[0],s[1],s[2]).start();
			}
			catch(Exception ex){
				
			}
		}
	}

	public void setDowndLoadPregress(int n)
	{
	}

	class DownloadListener implements WebExplore.ITransferProgressListener
	{
		@Override
		public void transferred(long num, long totalSize)
		{
			// Percentage of bytes done, for example 512 of 2048 gives 25.
			int n = (int) (((float) num / totalSize) * 100);
			setDowndLoadPregress(n);
		}

		@Override
		public void transferred(long num)
		{
		}
	}
	
	/**
	 * Logs a view of one photo; the server's "1" answer marks the photo as the user's own.
	 */
	class ThreadLogViewPic extends Thread
	{
		private String id;

		public ThreadLogViewPic(String id)
		{
			this.id = id;
		}

		public void run()
		{
			try
			{
				String re = service.httpGet(app.URL_LOG + "&pid=" + id + "&sid=" + app.getConfig().getSid());
				// The answer is dropped when the user has paged to another photo in the meantime,
				// so isMy always belongs to the photo shown.
				if (!id.equals(curPhoto.getSid())) return;// 已翻到别的作品
				if (re.equals("1"))
				{
					isMy = true;
				}
				else
				{
					isMy = false;
				}

			}
			catch (Exception ex)
			{
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}

	/**
	 * Looks up city and province for the new coordinates, then posts the full address update for
	 * the current photo.
	 */
	class AddressUpdater extends Thread
	{

		String addr, gpsLat, gpsLong;

		public AddressUpdater(String addr, String gpsLat, String gpsLong)
		{
			this.addr = addr;
			this.gpsLat = gpsLat;
			this.gpsLong = gpsLong;
		}

		@Override
		public void run()
		{
			Map<String, String> map = new HashMap<String, String>();
			try
			{
				ServicePhoto s = new ServicePhoto(app.getFileCachePath(), true);
				
				Address address = s.getAddressByGps(app.URL_ADDR_FROM_GPS, gpsLat, gpsLong);
				// Nothing is sent, and no message reaches the handler, when the lookup returns
				// null or the address text is empty.
				if (address != null && !addr.equals(""))
				{
					map.put("city", address.getCity());
					map.put("province", address.getProvince());
					map.put("address", addr);
					map.put("gpsLat", gpsLat);
					map.put("gpsLong", gpsLong);
					map.put("pid", curPhoto.getSid());
					map.put("sid", app.getConfig().getSid());
					
			
					String result = s.httpPost(app.URL_PIC_UPDATE,map);
					Iterator it = map.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry en = (Map.Entry)it.next();
						System.out.println(en.getKey()+"="+en.getValue());
					}
					System.out.println(result);
					Message msg = new Message();
					if (result.indexOf("ok") == -1)
					{
						msg.what = 1214;

					}
					else
					{
						// The local photo is changed only after the server answers "ok", so the
						// redraw in closeLocForm shows confirmed values.
						curPhoto.setGpsLat(gpsLat);
						curPhoto.setGpsLong(gpsLong);
						curPhoto.setAddress(addr);
						msg.what = 1218;
					}
					handler.sendMessage(msg);
				}
			}
			catch (Exception ex)
			{
				// Any exception in the lookup or post is reported as a failed update.
				Message msg = new Message();
				msg.what = 1214;
				handler.sendMessage(msg);
			}
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			System.out.println("onPageSelected" + position);
			// Switches the shared photo and clears the per-photo flags and favorite icon before
			// the new page's footer and description are loaded.
			curPhoto = (Photo) listPhoto.get(position);
			curViewPage = vp.findViewById(position);
			isUpdateAddress = false;
			isMy = false;
			((ImageView) findViewById(R.id.btnFav)).setImageResource(R.drawable.btnfav);
			try
			{
				
				// Found through the id the adapter gave the page; if the page view has not been
				// created yet, this throws and is ignored.
				curWebView = ((WebView) curViewPage.findViewById(R.id.webViewPicDesc));
				curWebView.setTag("1");
				curWebView.setWebViewClient(new WebViewPicDesc(curPhoto));
				
				curWebView.loadUrl("file:///android_asset/picdesc.html");
			}
			catch (Exception ex)
			{
			}
			initFooterBar(curViewPage);
			StatService.onEvent(ActPhotoView.this, "完整图片", "翻页查看图片" + curPhoto.getSid(), 1);
		}
	}
}
