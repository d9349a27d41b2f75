/*
 * Shows the page named by the intent's "url" extra in a WebView with back, forward, refresh, share
 * and close buttons. It also turns in-page links that contain app:back, app:pic or app:tag into
 * app actions instead of page loads. Each page start arms a 15-second Timer whose task posts
 * what=1 to mHandlerTimeOut, and a page finish cancels it; if the timer fires first, the handler
 * hides an unfinished WebView and shows a network-error message. An app:pic link starts a
 * GetOnePic thread that posts the fetched text to the same handler as what=1211, where it becomes
 * a list of Photo objects opened in ActPhotoView.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.a4a.jeeptravelcamera.view.ProgressBarTxt;
import com.a4a.lib.WebExplore;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActWebBrowser extends MyActivity implements View.OnClickListener {

	WebView webView;
	Handler handler=new Handler();
	/**
	 * Posted with a 2-second delay by showLoading, so that a message shown without the spinner
	 * hides itself.
	 */
	Runnable runnableHideMessage = new Runnable() {
	 public void run() {
		 hideLoading();
	 }
	};
	@Override
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.inc_menu_web_browser);


	   webView = (WebView)findViewById(R.id.webView);
	   // JavaScript and DOM storage are turned on so that script-driven pages work, and file
	   // access lets pages read local files.
	   webView.getSettings().setJavaScriptEnabled(true);
	   webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true); 
	   
	   progressBar=(ProgressBarTxt)findViewById(R.id.progressBarLoading);
	   progressBar.isShowText(false);
	   linearLayoutLoading=(LinearLayout)findViewById(R.id.linearLayoutLoading);
	   lblMessage=(TextView)findViewById(R.id.lblMessage);

	   btnPrev=(ImageView)findViewById(R.id.btnPrev);
	   btnNext=(ImageView)findViewById(R.id.btnNext);

	   btnNext.setOnClickListener(this);
	   btnPrev.setOnClickListener(this);
	   
	   findViewById(R.id.btnRefresh).setOnClickListener(this);
	   findViewById(R.id.btnShare).setOnClickListener(this);
	   findViewById(R.id.btnNext).setOnClickListener(this);
	   findViewById(R.id.btnBack).setOnClickListener(this);

	   // GetOnePic reads this field from its background thread, so it is set here before any
	   // app:pic link can start that thread.
	   service = new ServiceUltimate(app.getFileCachePath(), true);
	   
	   lblTitle=(TextView)findViewById(R.id.lblTitle);
	   
	   // Colour 0 has zero alpha, so the WebView itself is transparent and the layout behind it
	   // shows through.
	   webView.setBackgroundColor(0); // 设置背景色
	   
	   webView.setWebChromeClient(new WebChromeClient() {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			log.i("newProgress ="+newProgress);
			// The loading panel is hidden only when progress reaches 100, so a partly loaded page
			// keeps it on screen.
			if(newProgress==100){
				hideLoading();
			}
			
		}
});

	   // 拦截页面中的 app: 链接
	   webView.setWebViewClient(new WebViewClient(){
		// Returning true stops the WebView from loading the link itself. Only URLs that contain
		// one of the three app: markers are claimed, and all other URLs return false and load
		// normally. Markers are found anywhere in the URL with indexOf, and app:back is tested
		// first, so a URL that contains several markers takes the first matching branch.
		public boolean shouldOverrideUrlLoading(WebView  view,String  url){

			boolean begin=true;
			if(url.indexOf("app:back")!=-1){
				finish();
			}else if(url.indexOf("app:pic")!=-1){
				// 处理页面中带有小图的页面，转向图片列表页
				try{
					// The id is whatever follows the app:pic: prefix, so app:pic:42 gives picId
					// "42". progressBarOpening stays visible until onResume hides it or the
					// handler hits a failure.
					String picId=url.replace("app:pic:", "");
					StatService.onEvent(ActWebBrowser.this, "完整图片", "web查看图片"+picId,1);
					findViewById(R.id.progressBarOpening).setVisibility(View.VISIBLE);
					new GetOnePic(picId).start();
				}catch(Exception e){
					Toast.makeText(ActWebBrowser.this, "出现错误", Toast.LENGTH_SHORT).show();
					findViewById(R.id.progressBarOpening).setVisibility(View.GONE);
				}
			}else if(url.indexOf("app:tag")!=-1){
				// 转向话题页
				try{
					findViewById(R.id.progressBarOpening).setVisibility(View.VISIBLE);
					HashMap<String,String> map=new HashMap<String, String>();
					// The prefix is stripped and the rest is URL-decoded before it is passed to
					// UltimateMain1 under the key "tag".
					String tag=WebExplore.urlDecode( url.replace("app:tag:", "") );
					StatService.onEvent(ActWebBrowser.this, "点击话题", "web话题"+tag,1);
					map.put("tag", tag );
					gotoPage(UltimateMain1.class, map);
				}catch(Exception e){
					Toast.makeText(ActWebBrowser.this, "出现错误", Toast.LENGTH_SHORT).show();
					findViewById(R.id.progressBarOpening).setVisibility(View.GONE);
				}
			}else{
				begin=false;
			}
			return begin;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			log.i("testTimeout"+"onPageStarted...........");
			super.onPageStarted(view, url, favicon);
			webView.setVisibility(View.VISIBLE);
			// Any timer left over from an earlier page is cancelled first, so only the latest
			// page's 15-second timeout can fire.
			if (timer != null) timer.cancel();
			timer=new Timer();
			TimerTask tt = new TimerTask() {
	            @Override
	            public void run() {
	                // A TimerTask runs on the Timer's own thread, so it only posts a message, and
	                // mHandlerTimeOut does the view work on the thread that created the handler.
	                Message msg = new Message();
	                msg.what=1;
	                mHandlerTimeOut.sendMessage(msg);
	            }
	        };
	        timer.schedule(tt, 15000);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// This stops the timeout for a page that finished in time.
			timer.cancel();
			timer.purge();
			
			lblTitle.setText(view.getTitle());
			
			super.onPageFinished(view, url);
			
			// Each arrow switches between its normal drawable and its _s drawable, depending on
			// whether the history allows a move in that direction.
			if( webView.canGoForward() ){
				  btnNext.setImageResource(R.drawable.browser_next);
			  }else{
				  btnNext.setImageResource(R.drawable.browser_next_s);
			  }
			
			  if( webView.canGoBack() ){
				  btnPrev.setImageResource(R.drawable.browser_prev);
			  }else{
				  btnPrev.setImageResource(R.drawable.browser_prev_s);
			  }
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("message","error");
			// Hiding the WebView keeps its error page out of view, and onPageStarted makes it
			// visible again for the next load.
			webView.setVisibility(View.GONE);
		}
	  });
	   
	  // An empty url only hides the panel. With no network, the message is shown without a spinner
	  // and stays up, and onCreate returns before MobileAppTracker and ShareSDK are initialised.
	  String strURI = getIntent().getStringExtra("url");
	  if(strURI.equals("")){
		  hideLoading();
	  }else{
		  if(!app.isNetConnect()){
			  showLoading(getString(R.string.net_no_have), false,
					  false);
			  return;
		  }
		  
		  showLoading(getString(R.string.loading));
		  
		  // Only http or https URLs are loaded; any other non-empty value leaves the loading panel
		  // and its spinner on screen.
		  if( URLUtil.isNetworkUrl(strURI) )
			  webView.loadUrl( strURI );
	  }
	  MobileAppTracker.initialize(this); // 初始化MAT API

	  ShareSDK.initSDK(this);
	  
}
	private Timer timer;
	private LinearLayout linearLayoutLoading;
	private ProgressBarTxt progressBar;
	private TextView lblMessage, lblTitle;
	private ImageView btnPrev, btnNext;
	/**
	 * When isShowLoading is true, the spinner is shown and the panel stays up until hideLoading is
	 * called. Otherwise the spinner is hidden, and if isTextHidden is true, runnableHideMessage
	 * hides the whole panel 2 seconds later. The panel itself is made visible in every case.
	 */
	public void showLoading(String text, boolean isShowLoading,
			boolean isTextHidden) {

		lblMessage.setText(text);
		if (isShowLoading) {
			progressBar.setVisibility(View.VISIBLE);
		}else{
			log.i("debug  gone");
			progressBar.setVisibility(View.GONE);
			if(isTextHidden){ // 隐藏文字信息
				handler.postDelayed(runnableHideMessage, 2000);
			}
			
		}

		linearLayoutLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The spinner is shown here, so the isTextHidden argument has no effect and the panel stays up
	 * until hideLoading.
	 */
	public void showLoading(String text) {

		showLoading(text, true, true);

	}
	
	public void hideLoading(){
		progressBar.setVisibility(View.GONE);
		linearLayoutLoading.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrev: {
			webView.goBack();
		}
			break;
		case R.id.btnNext: {
			webView.goForward();
		}
			break;
		case R.id.btnBack: {
			finish();
		}
			break;
		case R.id.btnRefresh: {
			webView.reload();
		}
			break;
		case R.id.btnShare: {
			// 开启分享
			openShare();
		}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Shares the current page title and URL through OnekeyShare, with the edit page shown because
	 * silent is false and QZone hidden from the platform list.
	 */
	private void openShare() {
		OnekeyShare oks = new OnekeyShare();
		boolean silent=false;

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getContext().getString(R.string.app_name));
		
		oks.setTitle("2014Acme极致摄影大赛"); // 标题
		
		// 分享以后在分享框里看见的内容
		oks.setText(webView.getTitle());

		// 点击分享时跳转的地址
		oks.setUrl(webView.getUrl());
		
		// 网络图片的分享地址
		oks.setImageUrl("http://share.example/app/shareIcon.jpg");                                  

		// 用户点击微博分享附带的链接和文字
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.addHiddenPlatform("QZone"); // 隐藏qq空间

		oks.setSilent(silent);		// true 不经过编辑页面分享
		oks.show(getContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
		// Hides the opening spinner that app:pic and app:tag links show, once the user comes back
		// from the page they opened.
		findViewById(R.id.progressBarOpening).setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		 MobileAppTracker.onPause(this);
	}


	/**
	 * Runs on the thread that built the activity, so both the timeout message (what 1) and the
	 * picture result (what 1211) can update views.
	 */
	Handler mHandlerTimeOut=new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The WebView is hidden only if the page is still unfinished. The error message is
				// shown in either case, without a spinner, and it stays up.
				if (webView != null && webView.getProgress() < 100) {
					// 如果在超时时间内没有加载完毕，就提示用户网络错误
					webView.setVisibility(View.GONE);
				}
				showLoading(getString(R.string.net_err), false,
						  false);
				timer.cancel();
				timer.purge();
				break;

			default:
				break;
			}
			
			
			// msg.obj holds the raw response from GetOnePic, and its "data" array becomes a Photo
			// list that ActPhotoView opens at index 0. A missing key, bad JSON or a null response
			// lands in the catch, which hides the opening spinner and shows a toast.
			if(msg.what==1211){
				 try {
					 // 跳转到大图
					 JSONArray json = new JSONObject(msg.obj.toString()).getJSONArray("data");
					 List<Photo> db=new ArrayList<Photo>();
					 
					 
					 for(int i=0;i<json.length();i++){
						 JSONObject o=json.getJSONObject(i);
						 Photo p=new Photo();
						 p.setThumbUrl( o.getString("small") ); // 缩略
						 p.setUrl( o.getString("pic")  ); // 原始
						 p.setTag(o.getString("tag") );
						 p.setKeyword( o.getString("keyword"));
						 p.setWeibo( o.getString("title")  );
						 p.setWeiboAvatarUrl(  o.getString("avatar")  ); // 微博头像
						 p.setSid(  o.getString("id") );
						 p.setUid( o.getString("uid"));
						 p.setWeiboNick( o.getString("author") ); // 昵称；
						 p.setAddress( o.getString("address")  ); // 地址
						 p.setName( o.getString("name")  ); // 地址别名
						 p.setCountId(0);
						 // 处理gps，格式为 "纬度,经度"
						 String gps=o.getString("gps");
						 // The gps value is "lat,long", so "31.2,121.5" sets lat to "31.2" and
						 // long to "121.5". A value that does not split into exactly two parts
						 // leaves both unset.
						 if(gps.indexOf(",")!=-1){
							String[] g= gps.split(",");
							if(g.length==2){
								p.setGpsLat(g[0]);
								p.setGpsLong(g[1]);
							}
						 }
						 db.add(p);
				 }
					 
					Intent intent=new Intent();
					intent.setClass(ActWebBrowser.this, ActPhotoView.class);
					intent.putExtra("data", (ArrayList)db);
					intent.putExtra("id", 0);
					startActivity(intent);
					 
				 } catch (Exception e) {
					e.printStackTrace();
					findViewById(R.id.progressBarOpening).setVisibility(View.GONE);
					Toast.makeText(ActWebBrowser.this, "出现错误", Toast.LENGTH_SHORT).show();
				}
				 
				 
			}
			
			 
			
		}
	};
	
	 ServiceUltimate service ;
	 
	/**
	 * Fetches one picture's record off the UI thread and hands the result to mHandlerTimeOut
	 * instead of touching any views.
	 */
	class GetOnePic extends Thread{
		 /**
			 * 获取一张网络图片的数据
			 */
			
			String id;
			public GetOnePic(String id){
				this.id=id;
			}
			@Override
			public void run() {
				// 从服务器获取这一条信息所有属性
				String url=app.URL_GET_PICS_TUIJIAN+"&pid="+id; // 服务器获取一张图片数据
				// The request is app.URL_GET_PICS_TUIJIAN with a pid parameter appended, so id
				// "42" adds "&pid=42".
				String data = service.getPageData(url, 12, 1, 12 );
				Message msg = new Message();
				msg.what = 1211;
				msg.obj = data;
				mHandlerTimeOut.sendMessage(msg);
			}
			
		}
	
	/**
	 * Changes only Sina Weibo posts: the text becomes the contest hashtag plus the page title and
	 * URL, and the image URL is cleared. Other platforms keep the values set in openShare.
	 */
	class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			System.out.println("set setsetsetsetset " + " SinaWeibo"+"111111111111111111111111");
			if ("SinaWeibo".equals(platform.getName())) {
				paramsToShare.setText("#2014Acme极致摄影大赛#" + webView.getTitle() + " "
						+ webView.getUrl());
				paramsToShare.setImageUrl(null);
			}
		}
	}
}
