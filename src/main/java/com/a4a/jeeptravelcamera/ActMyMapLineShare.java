/*
 * Builds a shareable trip summary: the counts passed in the launching intent, the user's name and
 * avatar, a total distance computed from the route points, a number fetched from a server, and a
 * route map drawn in a WebView. Most of the work goes through the handler. onCreate starts a
 * thread that downloads the avatar and replies with message 16, then posts message 11. Message 11
 * sums the distance and starts a request whose reply comes back as message 18. Tapping share hides
 * the buttons, captures the window, saves the image and opens the photo-share page.
 */
package com.a4a.jeeptravelcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.lib.BitmapUtil;
import com.a4a.lib.Service;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class ActMyMapLineShare extends MyActivity implements View.OnClickListener{
	 
	String data,countDay,countDes,countPic;
	
	WebView webView;
	
	private Service service;
	
	/**
	 * Created on the main thread, so every message it handles can touch views. The what codes are
	 * 16 for the avatar file, 11 to compute the distance, and 18 for the server reply.
	 */
	private android.os.Handler handler = new android.os.Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what==16){
				try{
				String file = msg.obj.toString();
				ImageView iv=(ImageView)findViewById(R.id.avatar);
				iv.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory.decodeFile(file), 1.2f));
				}catch(Exception exception){
					// Any failure in decoding or rounding the avatar ends here and shows a short
					// toast instead.
					Toast.makeText(ActMyMapLineShare.this, "头像获取失败", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==11){
				// gps is assigned in onCreate before message 11 is posted. Each ";"-separated
				// point is read as "longitude,latitude", because index 1 is passed as the
				// latitude.
				String[] list = gps.split(";");
				float juLi = 0;
				
				// Each point after the first adds the straight-line distance from the point before
				// it, converted from metres to kilometres. For example,
				// "116.30,39.90;116.31,39.90" gives one segment of about 0.85 km.
				for(int i = 0;i<list.length;i++){
					if(list[i]!=""){
						if(i > 0){
							String[] g = list[i - 1].split(",");
							String[] q = list[i].split(",");
							float[] results = new float[1];
							Location.distanceBetween(Double.parseDouble(g[1]), Double.parseDouble(g[0]), Double.parseDouble(q[1]), Double.parseDouble(q[0]), results);
							juLi += results[0] / 1000;
						}
					}
				}
				System.out.println(juLi);
				
				// Rounds to whole kilometres, so 12.6 becomes 13. The request thread below reads
				// this field.
				countGl = Math.round(juLi);
				
				// Groups digits in threes, so 12345 is shown as "12,345".
				DecimalFormat format=new DecimalFormat("###,###,###,###,###");  
				
				TextView titleView=(TextView)findViewById(R.id.lblTitle11);
				titleView.setText(format.format(countGl));
				
				// The request runs off the main thread. Each placeholder token in the URL template
				// is replaced with the session id and the counts, and the raw reply is posted back
				// as message 18.
				new Thread(){
					public void run(){
						
						String url = app.URL_GET_PK;
						url = url.replace("SID", app.getConfig().getSid());
						url = url.replace("TS", countDay);
						url = url.replace("ZS", countPic);						
						url = url.replace("GS", countGl + "");
						url = url.replace("MD", countDes);
						System.out.println(url);
						
						Message msg = new Message();
						msg.what = 18;
						msg.obj=service.httpGet(url);
						handler.sendMessage(msg);
					}
				}.start();
			}else if(msg.what == 18){
				// If the reply is null, is not JSON or has no "num" field, "--" is shown instead.
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					TextView titleView=(TextView)findViewById(R.id.txtPk);
					titleView.setText(obj.getString("num"));
				} catch (Exception e) {
					TextView titleView=(TextView)findViewById(R.id.txtPk);
					titleView.setText("--");
				}
			}
		};
	};
	
	/**
	 * Distance in whole kilometres, written when message 11 is handled.
	 */
	int countGl;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Created before either worker thread starts, since both use it.
		service = new Service( app.getFileCachePath(), true);
	 
		setContentView(R.layout.act_my_map_line_share); 
		
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		
		//标题
		TextView titleView=(TextView)findViewById(R.id.lblTitle);
		titleView.setTypeface(getFontZh());
		
		// The counts arrive as strings and are shown and sent exactly as received.
		countDay = getIntent().getStringExtra("dayCount");
		countDes = getIntent().getStringExtra("desCount");
		countPic = getIntent().getStringExtra("selCount");
		
		((TextView) findViewById(R.id.txtPic)).setText(this.countPic);
		((TextView) findViewById(R.id.txtAddr)).setText(this.countDes);
		((TextView) findViewById(R.id.txtTime)).setText(this.countDay);
		
		String disName = "我";
		
		if(app.getConfig().isLogin()){
			disName = app.getConfig().getNickName();
		}		
		
		titleView.setText(disName + "的旅行");
		
		gps = getIntent().getStringExtra("gps");
		
		new Thread() {
			public void run() {
				
				// Used when no one is logged in. Otherwise the account's avatar URL replaces it.
				String headUrl = "http://maps.example/app/img/avatar_default.png";
				
				if(app.getConfig().isLogin()){
					headUrl = app.getConfig().getAvatarUrl();
				}		
				
				String file=service.getDataImage(headUrl);
				
				Message msg=new Message();
				msg.what=16;
				msg.obj=file;
				handler.sendMessage(msg);
			}
		}.start();	
		
		// Posted instead of called directly, so the distance is computed after onCreate has set up
		// the views.
		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
		
		//路线地图
		this.webView = (WebView) findViewById(R.id.webViewMap);
		this.webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		
		this.webView.setWebChromeClient(new WebChromeClient(){
		       @Override
		       public void onProgressChanged(WebView view, int newProgress) {
		    	   // The loading overlay stays visible until the page reports full progress.
		    	   if(newProgress == 100){
		    		   findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
		    	   }
		       }
		    });
		
		this.webView.setWebViewClient(new WebViewClient() { 
			  
		        @Override  
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	
		        	// "app:" URLs are commands from the map page and are never loaded. On
		        	// "app:getGps" the route string is passed to the page's setGps function. Any
		        	// other URL returns false, so the WebView loads it normally.
		        	if(url.indexOf("app:back") != -1){
		        		return true;
		        	}else if(url.indexOf("app:setGps") != -1){
		        		return true;
		        	}else if(url.indexOf("app:getGps") != -1){
		        		webView.loadUrl("javascript:setGps('" + gps + "')");
		        		return true;
		        	}
		            return false;
		        }
		        
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        	log.i("testTimeout onPageStarted...........");
		        	super.onPageStarted(view, url, favicon);
		        }
		        
		        public void onPageFinished (WebView view, String url){
		        	super.onPageFinished(view, url);
		        }
		        
		        // On a load error the map is hidden and the user is told that a network is needed.
		        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
		        	view.setVisibility(View.GONE);
        			Toast.makeText(ActMyMapLineShare.this, "当前没有网络,请打开网络已显示地图", Toast.LENGTH_SHORT).show();
		        }
		        
		 });
		
		MobileAppTracker.initialize(this);
		
		this.webView.loadUrl("http://maps.example/app/map/mapline.html"); 
	}
	
	protected void onResume() {
		super.onResume(); 
		// Brings back the buttons that the share step hid before its screenshot.
		findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
		findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);	
		
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}
	
	private String gps;
	@Override
	public void onClick(View v) {
		log.e("click banner");
		
	
		int id = v.getId();
		
		switch (id) {
		
			//分享
			case R.id.btnShare: 
				// Hides the buttons and shows the imgTopTiao view so the capture shows the summary
				// alone. The 100 ms delay lets the layout redraw before the screenshot is taken.
				findViewById(R.id.imgTopTiao).setVisibility(View.VISIBLE);
				findViewById(R.id.btnShare).setVisibility(View.GONE);
				findViewById(R.id.btnPrev).setVisibility(View.GONE);	
				handler.postDelayed(runnable, 100);
			break;

			//返回
			case R.id.btnPrev:
				this.finish();
			break;
		}
	}	

    Runnable runnable=new Runnable() { 
        @Override 
        public void run() { 
            // Removes any other pending post of this runnable, so only one capture runs.
            handler.removeCallbacks(runnable);
            String pic = app.getMyFolderPath() + File.separator + app.getNewFileName();
			service.saveFile(pic, takeScreenShot(ActMyMapLineShare.this));
			HashMap<String, String> args = new HashMap<String, String>();	          			
			args.put("pic", pic);
			gotoPage(ActPhotoShare.class, args); 
        } 
    }; 
    
    /**
     * Copies the window's drawing cache and crops off the status bar, whose height is the top of
     * the visible frame. On a 1080x1920 display with a top of 72, the result is 1080x1848, taken
     * from y=72. The cache is destroyed once the crop has been made.
     */
    private static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

}
