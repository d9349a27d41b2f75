/*
 * Start screen that prepares shared state and then hands off to the camera screen. onCreate
 * records itself on the application object, builds a photo service over the file cache, passes the
 * screen size to the application, binds push messaging if needed, and schedules a runnable that
 * opens ActCamera one second later. showLocation is a separate path: it looks up an address for
 * the current map point on a worker thread and posts the result to a main-thread handler that
 * fills the location label.
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.Config;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.jeeptravelcamera.view.GifView;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

public class MainActivity extends MyActivity {
	Handler handler = new Handler();
	public static int PAGE_INDEX = 0;
	public static int PAGE_LIST = 1;
	Config cfgLocal;
	GifView imageBanner;
	ServicePhoto service;
	WebView webViewBanner;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Clears any other pending posts of this runnable, so each run leads to a single
			// camera launch.
			handler.removeCallbacks(runnable);
			Intent intent = new Intent();
			// The camera screen always receives index 0 from here.
			intent.putExtra("index", 0);
			intent.setClass(MainActivity.this, ActCamera.class);
			MainActivity.this.startActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		
		initMyLocationManager();
		
		// Stores this activity on the shared application object.
		app.actMain=this;

		log.e("2222222222222222222222222222222222"+this.mIntScreenWidth+":"+this.mIntScreenHeight);
		log.i("ttttttttttttt"+dip2px(this,150));
		service = new ServicePhoto(app.getFileCachePath(),true);
		cfgLocal= app.getConfig();
		app.intUrl(this.mIntScreenWidth,this.mIntScreenHeight);
		

		if (cfgLocal != null) {
			int id=this.getIntent().getIntExtra("toPage",PAGE_INDEX);
			if(id!=PAGE_INDEX){
				
			}
		}
		
		// Push registration starts only while no binding is recorded, so later launches skip it;
		// the key passed is the value found under the name "api_key".
		if (!PushUtils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(),
					PushConstants.LOGIN_TYPE_API_KEY,
					PushUtils.getMetaValue(MainActivity.this, "api_key"));
		}
		// The 1000 ms delay keeps this screen visible for about a second before the camera screen
		// opens.
		handler.postDelayed(runnable, 1000);
		
	}
	
	// resolves the current GPS position to an address off the UI thread
	protected void showLocation(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// A local copy keeps the null check and the later reads on the same point even if
				// the field changes meanwhile.
				MapPoint mp = mapPoint;
					Address address = new Address();
					if(mp!=null){
						log.i("获取到经纬度"+mp.getLatitude()+","+mp.getLongitude());
						
						address = service.getAddressByGps("http://geographic.example/app/app4.php?act=getAddrFromGps&gps=#GPS#&key=YOUR_API_KEY",String.valueOf(mp.getLatitude()),String.valueOf(mp.getLongitude()));
						if(address!=null){
							address.setMapPoint(mp);
							// The address is stored on the application only when the lookup
							// returned one.
							app.setPhotoAddress(address);
						}else{
							address=null;
							log.i("获取不到经纬度1dddddddddddddddddddddddddddddddddxd");
						}
					}else{
						address=null;
						log.i("获取不到经纬度");
					}
				// The result, null when no point or no address was found, goes to the handler
				// because views may only be touched on the main thread.
				Message message = new Message();
				message.what = 1;
				message.obj = address;
				handlerShowAddress.sendMessage(message);
				
			}
		};
		thread.start();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler handlerShowAddress = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				Address address = (Address)msg.obj;
				// The label changes only for a non-null address with a non-empty district,
				// otherwise it keeps its old text; province "A" and city "B" show as "A B".
				if(address!=null&&!address.getDistrict().equals("")){
					TextView tv = (TextView)findViewById(R.id.lblLocation);
					tv.setText(address.getProvince()+" "+address.getCity());
				}
			}
		}
		
	};
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
