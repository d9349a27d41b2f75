/*
 * Started service that asks a server, once per start request, whether there is a message to show
 * and, if so, posts a status-bar notification that opens MainActivity. startAction and stopAction
 * both arrive through onStart, which builds the notification template and then starts or stops a
 * NotifiThread. The thread fetches JSON through checkNotificationFromServer, filters it, drops
 * repeats with isTiXing against the last message key kept in shared preferences, and calls
 * launchNotification with a target page.
 */
package com.a4a.jeeptravelcamera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.a4a.lib.Logger;

import org.json.JSONObject;

public class ServicePull extends Service{
	public static final String ACTION_START = "action_start";
	public static final String ACTION_STOP = "action_stop";
	
	AppConfig app;
	
	private static Logger log = Logger.getLogger();
	
	private SharedPreferences mPreferences;
	private com.a4a.lib.Service service;
	private NotificationManager mManager;
	private Notification mNotification;
	
	public static final int PERIODIC_EVENT_TIMEOUT = 10 * 60;

	
	private long interval;
	private NotifiThread mNotifiThread;
	public static final int TYPE_DEFAULT = 0;
	
	/**
	 * Static flag set to false whenever the worker is stopped and to true just before a new one
	 * starts.
	 */
	public static boolean isAvailable = true;
	
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onCreate() {
		log.i("on create ");
		super.onCreate();
		app=(AppConfig)this.getApplication();//获取全局配置
	}
	
	@Override
	public void onDestroy() {
		// Stops a still-running worker when the service is destroyed.
		if (mNotifiThread != null && mNotifiThread.isAlive()) {
			isAvailable = false;
			mNotifiThread.interrupt();
			mNotifiThread = null;
		}

		super.onDestroy();
	}
	
	private void initNotifiManager(){
		// 通知
				mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
				
				// One Notification object is reused for every alert; auto-cancel removes it when
				// tapped, and the default sound plays.
				mNotification=new Notification(); 
				mNotification.icon = R.drawable.ic_launcher;
				mNotification.tickerText = app.getString(R.string.app_name);///最顶部状态栏信息.
				mNotification.defaults |= Notification.DEFAULT_SOUND;//声音默认
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				
				
	}
	private void launchNotification(String tickerText, String content,int toPage) {
		
		mNotification.tickerText = tickerText;
		mNotification.when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(this,MainActivity.class);
		notificationIntent.putExtra("toPage", toPage);
		// NEW_TASK is needed because the activity is started from a service context, not from an
		// activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the newest
		// toPage value is used.
		mNotification.setLatestEventInfo(this, tickerText, content,
				PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
		// Every alert uses id TYPE_DEFAULT, so a new one replaces the previous one.
		mManager.notify(TYPE_DEFAULT, mNotification);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		// The ".config" preferences hold the key of the last message that was shown.
		mPreferences = this.getSharedPreferences(".config", Context.MODE_PRIVATE);

		
		// 通知
		
		initNotifiManager();
		// Defaults to start: a null intent makes getAction throw, which is caught and leaves
		// ACTION_START.
		String action =ACTION_START;
		try{
			action =intent.getAction();
		}catch (Exception e) {
			e.printStackTrace();
		}
		

		// A start request replaces any running worker with a new one; a stop request only ends the
		// current one.
		if(action.equals(ACTION_START)){
			if (mNotifiThread != null) {
				isAvailable = false;
				mNotifiThread.interrupt();
				mNotifiThread = null;
				log.i("停止service");
			}
			isAvailable = true;
			mNotifiThread = new NotifiThread();
			mNotifiThread.start();
			log.i("启动service");
			
		}else if(action.equals(ACTION_STOP)){
			if (mNotifiThread != null) {
				isAvailable = false;
				mNotifiThread.interrupt();
				mNotifiThread = null;
			}
		}
		
	}
	

	/**
	 * Returns true and records the key when id and type differ from the last stored pair; "0_no"
	 * means nothing is stored yet. E.g. id 7 with "msg" stores "7_msg" and a repeat returns false;
	 * only the latest key is kept, so 7, 8, 7 notifies for 7 twice.
	 */
	public boolean isTiXing(int id, String tp) {
		String str = id + "_" + tp;
		String last = mPreferences.getString("msg", "0_no");
		if (!last.equals("0_no")) {
			if (last.equals(str)) {
				return false;
			}
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("msg", str);
		editor.commit();
		return true;

	}

	
	/**
	 * Returns null when the device is offline or when fetching or parsing fails; the query carries
	 * the app version code and device id.
	 */
	public JSONObject checkNotificationFromServer(){
		JSONObject jsonObject=null;
		try{
			
			if(app.isNetConnect()){
				
				service = new com.a4a.lib.Service(app.getFileCachePath(),app.isNetConnect());
				
				String URL = "http://geographic.example/android/check.php"+ "?v=" + app.cfgVersionCode + "&d=" +app.cfgDeviceId;
				String result = service.httpGet(URL);
				if(result!=null)
					log.i(result);
				else
					log.i("没有消息");
				jsonObject = new JSONObject(result);
			}

			
			
		}
		catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
		}
		return jsonObject;
	}
	
	class NotifiThread extends Thread {
		@Override
		public void run() {
				// Runs a single check and ends; a null response or a missing field throws and is
				// only printed.
				try {
					
					log.i("checking.....");
						
					JSONObject o=checkNotificationFromServer();
					String st = o.getString("st");
					String tp = o.getString("tp");
					
					String titleNotifi=app.getString(R.string.app_name);
					
					// A title of "0" keeps the app name as the notification title.
					if(!o.getString("title").equals("0")){
						titleNotifi = o.getString("title");
					}
					
					if ("ok".equals(st) && !"no".equals(tp)) {	
						
						
						// Type "update" opens the index page and "msg" opens the list page; other
						// types are recorded but not shown.
						if (isTiXing(o.getInt("id"), tp)) {

							log.i("有新提醒");
							if(tp.equals("update")){
								launchNotification(titleNotifi, o.getString("msg"),MainActivity.PAGE_INDEX);
							}
							else if(tp.equals("msg")){
								launchNotification(titleNotifi, o.getString("msg"),MainActivity.PAGE_LIST);
							}
							
							
						} else {
							log.i("没有提醒");
						}
						
					} else {
						log.i("not have message");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Both helpers send their action through startService, and onStart decides what to do.
	 */
	public static void startAction(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ServicePull.class);
		intent.setAction(ACTION_START);
		context.startService(intent);
	}
	
	public static void stopAction(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ServicePull.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}
	
}
