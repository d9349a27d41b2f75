/*
 * Lets the user choose a photo location on a web map page loaded into a WebView, then passes the
 * choice back through app.temp. The page opens at the starting point from the intent. Searching
 * runs the page's doSearch function, and the next button runs its getGps function. The page
 * answers by navigating to an app:setGps URL, which shouldOverrideUrlLoading turns into "query
 * text x lat x lon" in app.temp before posting to handler to decide whether to close.
 */
package com.a4a.jeeptravelcamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class ActPhotoUploadAddr  extends MyActivity implements TextView.OnEditorActionListener{
		
	private EditText query;
	private final String defaultQuery="手动输入地理位置";
	WebView webView ;
	//是否按了键盘中的搜索
	boolean isFindGps=false;
	/**
	 * Starting point as "lat x lon", used by handler to tell whether the map was moved.
	 */
	private String srcGps="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_upload_addr);
		
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		query = (EditText)this.findViewById(R.id.txtWeiBoText);
		query.setOnClickListener(this);
		query.setOnEditorActionListener(this);
		String addr=getIntent().getStringExtra("addr");
		query.setText(addr);
		 webView = (WebView) findViewById(R.id.webViewMap);
		webView.getSettings().setJavaScriptEnabled(true);    
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);   
		webView.setBackgroundColor(0); 
		//网页加载监听事件
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
			
		}
		); 
		
		
		webView.setWebViewClient(new WebViewClient() {
			
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			   // Returning true keeps the WebView from loading the app: URLs itself. "app:back" is
			   // swallowed with no action, and any other URL loads normally.
			   boolean isClose=true;
			   if(url.indexOf("app:back")!=-1){
			    }else if(url.indexOf("app:setGps")!=-1){
				   String[] params= url.split(":");
				   // For "app:setGps:31.2,121.5" the split gives three parts and the point becomes
				   // "31.2x121.5", matching the x-separated form that ActPhotoUpload.showLocation
				   // splits.
				   if(params.length==3){//经纬度
					   String gps=params[2].replace(",", "x");
					   //存到app
					   app.temp=query.getText()+"x"+gps;
					   handler.sendMessage(new Message());
				   }
				   
			    }else{
				   isClose=false;
			    }
			   return isClose;
		   }
		   
		   @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			log.i("testTimeout onPageStarted...........");
			super.onPageStarted(view, url, favicon);
		}
		   
		   @Override
		public void onPageFinished(WebView view, String url) {
		}
		   
		   @Override
		   public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			Toast.makeText(ActPhotoUploadAddr.this, "当前没有网络", Toast.LENGTH_SHORT).show();
		}
		  
		});
	
		String lat=getIntent().getStringExtra("gpsLat");
		String lon=getIntent().getStringExtra("gpsLong");
		 this.srcGps=lat+"x"+lon;
		 // The t parameter is the seconds field of the current time, from 0 to 59.
		 webView.loadUrl("https://maps.travelcam.example/app/findAddrGps.html?t="+new Date().getSeconds()+"&gps="+this.srcGps);
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes only when the chosen point differs from the starting one. If it equals
			// srcGps, the map was not moved and the user is asked to move it first.
			if(!app.temp.endsWith("x"+srcGps)){
				finish();
			}else{
				Toast.makeText(ActPhotoUploadAddr.this, "请先移动地图查找位置", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.btnNext:
			//从webview获取经纬度
			webView.loadUrl("javascript:getGps()");
		break;
		case R.id.btnPrev:
			finish();
			break;
		case R.id.btnSearch:
			onEditorAction(null,0,null);
			break;
		case R.id.txtWeiBoText:
			isFindGps=false;
			if(query.getText().toString().equals(defaultQuery)){
			query.setText("");
			}
			break;
		default:
			
		}
	}
	
	// 搜索内容
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Toast.makeText(this, "搜索中...", Toast.LENGTH_SHORT).show();
		
		isFindGps=true;
		// 转义后放入 JS 字符串
		String text=query.getEditableText().toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		webView.loadUrl("javascript:doSearch('"+text+"')");
		// Returning false lets the keyboard's default action handling run too. The search button
		// calls this with null arguments.
		return false;
	}
	
}
