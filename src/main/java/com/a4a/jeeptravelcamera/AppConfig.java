/*
 * Holds app-wide state: server URL templates, the version code and device id captured at startup,
 * a Config that is loaded once and written back to a file, the latest location, and one status-bar
 * notification. The URL templates keep placeholders such as #PAGE# and #PAGESIZE# for callers to
 * fill, and intUrl rebuilds three list URLs with the screen size. uploadPhoto posts a standing
 * notice and starts a ThreadPostPhoto with this object; uploadFinish reads a JSON response and
 * replaces the notice with a result that disappears after three seconds.
 */
package com.a4a.jeeptravelcamera;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.Config;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.lib.FileOper;
import com.a4a.lib.Logger;
import com.a4a.lib.ObjectToFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局配置
 */
public class AppConfig extends Application {
	private static final String URL_BASE = "http://photos.example/app/app4.php?act=";
	/**
	 * These list URLs start without a screen size; intUrl replaces them.
	 */
	public String URL_GET_PICS_TUIJIAN = URL_BASE + "list&pageSize=#PAGESIZE#&page=#PAGE#";
	public String URL_GET_PICS_ME = URL_BASE + "my&page=#PAGE#&";
	public String URL_GET_PICS_FAV = URL_BASE + "fav&page=#PAGE#&";
	public String URL_GET_COUNT = URL_BASE + "count&";
	public String URL_LOGIN = URL_BASE + "login";
	public String URL_UPLOAD_PIC = URL_BASE + "upload";
	public String URL_SET_FAV = URL_BASE + "setFav&";
	public String URL_JUBAO = URL_BASE + "report";
	public String URL_LOG = URL_BASE + "log";
	public String URL_ADDRESS_BY_GPS = URL_BASE + "getAddrFromGps&gps=#GPS#&key=YOUR_API_KEY";
	/**
	 * This field holds the same text as URL_ADDRESS_BY_GPS, but reassigning one field does not
	 * change the other.
	 */
	public String URL_ADDR_FROM_GPS = URL_ADDRESS_BY_GPS;
	public String URL_PIC_UPDATE = URL_BASE + "updatePic";
	public String URL_GET_PK = URL_BASE + "pk&sid=SID&days=TS&pics=ZS&km=GS&places=MD";

	private static final int NOTIFICATION_ID = 1001;
	private Logger log = Logger.getLogger();
	public MainActivity actMain;
	/** 地址选择页的结果: 地址x纬度x经度 */
	public String temp;
	public boolean isNetConnect;
	public int cfgVersionCode;
	public String cfgDeviceId;
	private Config config;
	private Address photoAddress;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		try {
			// If the lookup fails, cfgVersionCode stays 0.
			cfgVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			log.e(e.getMessage());
		}
		cfgDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// This sets isNetConnect once at startup; the field is only refreshed when isNetConnect()
		// is called again.
		isNetConnect();
	}

	/** 检查网络,同时更新isNetConnect */
	public boolean isNetConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		isNetConnect = info != null && info.isConnected();
		return isNetConnect;
	}

	public String getFileCachePath() {
		// The folder is created on every call if it is missing, so callers can write at once.
		String path = getCacheDir().getPath() + "/data";
		FileOper.newFolder(path);
		return path;
	}

	/** 保存编辑后相片的文件夹 */
	public String getMyFolderPath() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/JeepTravelCamera";
		FileOper.newFolder(path);
		return path;
	}

	public String getNewFileName() {
		// The pattern gives 17 digits plus ".jpg"; two calls in the same millisecond return the
		// same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
	}

	private String getConfigFile() {
		return new File(getFilesDir(), "config.dat").getPath();
	}

	public Config getConfig() {
		// The Config is deserialized once and then cached; a null result (no file or an unreadable
		// one) falls back to a fresh Config. Every caller shares this instance, so changes are
		// visible before saveConfig persists them.
		if (config == null) {
			config = (Config) ObjectToFile.deserialize(getConfigFile());
			if (config == null) {
				config = new Config();
			}
		}
		return config;
	}

	public void saveConfig() {
		// A failed write is only logged; the in-memory config keeps the changes.
		if (!ObjectToFile.serialize(getConfigFile(), getConfig())) {
			log.e("config not saved");
		}
	}

	/** 列表地址加上屏幕大小 */
	public void intUrl(int w, int h) {
		// For example, w=720 and h=1280 give "list&w=720&h=1280&pageSize=#PAGESIZE#&page=#PAGE#";
		// all other URL fields are left as they are.
		String size = "w=" + w + "&h=" + h + "&";
		URL_GET_PICS_TUIJIAN = URL_BASE + "list&" + size + "pageSize=#PAGESIZE#&page=#PAGE#";
		URL_GET_PICS_ME = URL_BASE + "my&" + size + "page=#PAGE#&";
		URL_GET_PICS_FAV = URL_BASE + "fav&" + size + "page=#PAGE#&";
	}

	public void setPhotoAddress(Address address) {
		this.photoAddress = address;
	}

	/** 当前的GPS位置 */
	public MapPoint getGpsMapPoint() {
		// This is null until a location fix has reached setPhotoAddress.
		return photoAddress == null ? null : photoAddress.getMapPoint();
	}

	/** 后台上传相片 */
	public void uploadPhoto(ServicePhoto service, String url, Map<String, String> postData) {
		showNotification(0, "正在上传作品...");
		// ThreadPostPhoto is an inner class, so it is created through the service instance.
		service.new ThreadPostPhoto(url, postData, this).start();
	}

	/** 上传结束,通知用户结果 */
	public void uploadFinish(String response) {
		boolean ok = false;
		try {
			// Only a status of exactly "ok" counts as success; a parse error, a missing key or a
			// null response is a failure.
			ok = new JSONObject(response).getString("status").equals("ok");
		} catch (Exception e) {
			log.e("upload " + response);
		}
		showNotification(3000, ok ? "作品上传成功" : "作品上传失败");
	}

	/**
	 * 状态栏通知
	 * @param time 显示毫秒数,0为一直显示到被替换
	 * @param text 内容
	 */
	public void showNotification(int time, String text) {
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Pending cancels are cleared so an older timer cannot remove the newer notice; this
		// removes everything queued on this handler.
		handler.removeCallbacksAndMessages(null);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.build();
		// A fixed id means each notice replaces the previous one instead of adding another.
		nm.notify(NOTIFICATION_ID, notification);
		// When time is 0 no timer is set, so the notice stays until it is replaced or tapped away.
		if (time > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					nm.cancel(NOTIFICATION_ID);
				}
			}, time);
		}
	}
}
