/*
 * Base class for fragment-hosting screens with shared helpers. onCreate measures the display in
 * pixels and fetches the application object, which later helpers such as loadImage rely on, so
 * subclasses must call super.onCreate first. It also offers navigation with string extras,
 * rounding dp, px and sp conversions, a listener that keeps the latest Y-axis sensor value, and
 * asynchronous image loading that sets either a cached bitmap or a downloaded file on an
 * ImageView.
 */
package com.a4a.jeeptravelcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.a4a.lib.BitmapCache;
import com.a4a.lib.Logger;
import com.a4a.lib.Service;
import com.a4a.lib.WebExplore;

import java.util.Iterator;
import java.util.Map;

public class  MyFragmentActivity extends FragmentActivity implements IActivityCommon{

	/**
	 * Filled in onCreate from the default display; zero before that.
	 */
	protected int mIntScreenWidth;
	public AppConfig app;//全局变量
	protected int mIntScreenHeight;
	protected Logger log = Logger.getLogger();
	WebView webViewBanner;
	/**
	 * Latest values[1] reading stored by AccSensorListener.
	 */
	protected float screenY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mIntScreenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		mIntScreenHeight = dm.heightPixels;
		app = (AppConfig) this.getApplication();
		
	}
	
	
	public Context getContext() {
		return this;
	}
	
	public void gotoPage(Class cls) {
		gotoPage(cls, null);
	}
	
	/**
	 * With a null map the target starts without extras; otherwise every entry is added as a string
	 * extra using toString of its key and value.
	 */
	public void gotoPage(Class cls, Map map) {
		Intent intent = new Intent();
		intent.setClass(this, cls);

		if (map != null) {
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				intent.putExtra(entry.getKey().toString(), entry.getValue().toString());
			}
		}

		startActivity(intent);
	}
	
	/**
	 * Each call builds a new Typeface from the asset file; getFontZh loads the same file.
	 */
	public Typeface getFontEn() {
		return Typeface.createFromAsset(getAssets(), "fonts/hanyi.otf");
	}
	
	public Typeface getFontZh(){
		return Typeface.createFromAsset(getAssets(), "fonts/hanyi.otf");
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: at
	 * density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
	 */
	public static int dip2px(Context context, float dpValue) {  
	     final float scale = context.getResources().getDisplayMetrics().density;  
	     return (int) (dpValue * scale + 0.5f);  
	}  
	  
	/**
	 * The inverse with the same rounding: at density 2.0, 301 px gives 150.5 + 0.5, truncated to
	 * 151 dp.
	 */
	public static int px2dip(Context context, float pxValue) {  
	     final float scale = context.getResources().getDisplayMetrics().density;  
	     return (int) (pxValue / scale + 0.5f);  
	}  
	  
//手机像素密度由的scale设定  
	public static int px2dip(float pxValue,float scale) {  
	     // Same rounding, but the caller supplies the density scale instead of a Context.
	     return (int) (pxValue / scale + 0.5f);  
	}  
	  

	/**
	 * Variant taking the scale directly, e.g. 10 dp at scale 3 gives 30 px.
	 */
	public static int dip2px(float dipValue,float scale) {  
	     return (int) (dipValue * scale + 0.5f);  
	}  
//效果同上  
	 public static int px2sp(float pxValue,float fontScale) {  
	    // sp values scale by the font scale the caller passes, rounded the same way.
	    return (int) (pxValue / fontScale + 0.5f);  
	 }  
	   
	public static int sp2px(float spValue,float fontScale) {  
	     return (int) (spValue * fontScale + 0.5f);  
	}  
	
	/**
	 * Keeps only the Y-axis component of each event; accuracy changes are ignored.
	 */
	protected class AccSensorListener implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			screenY = event.values[1];
		}
	}
	
	protected void test(String string){
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	
	public void loadImage(ImageView imgView, String url) {
		// Each call builds a fresh Service over the application's file cache.
		loadImage(imgView, url, new Service(app.getFileCachePath(), true));
	}

	public void loadImage(ImageView imgView, String url, Service se) {
		loadImage(imgView, url, se, null);
	}
	

	/**
	 * The task fetches off the main thread and sets the image in onPostExecute, which runs on the
	 * main thread.
	 */
	public void loadImage(ImageView imgView, String url, Service se, WebExplore.ITransferProgressListener listener) {
		new AsyncImageTask(imgView, se, listener).execute(new String[] { url });
	}
	
	private final class AsyncImageTask extends AsyncTask<String, Integer, String> {
		private ImageView imageView;
		private Service service;
		private Bitmap bitmap;
		WebExplore.ITransferProgressListener listener;

		public AsyncImageTask(ImageView imgView, Service se) {
			service = se;
			imageView = imgView;
		}

		public AsyncImageTask(ImageView imgView, Service se, WebExplore.ITransferProgressListener l) {
			service = se;
			listener = l;
			imageView = imgView;
		}

		/**
		 * Without a listener the bitmap comes through BitmapCache and the path from getDataImage;
		 * with one, getData reports progress and only the returned path is kept. Any exception is
		 * printed and leaves the path or bitmap null.
		 */
		protected String doInBackground(String... paths) {
			String realPath = null;
			try {
				if (listener == null) {
					bitmap=BitmapCache.getInstance().getBitmap(paths[0], service);
					realPath = service.getDataImage(paths[0]);

				} else {
					realPath = service.getData(paths[0], true, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return realPath;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The same listener test as in doInBackground picks the value that was actually
			// filled.
			if (listener == null) {
				setImageSrc(imageView, bitmap);
			} else {
				setImageSrc(imageView, result);
			}
		}
	}
	
	public void setImageSrc(ImageView imageView,String file) {
		// Errors from parsing the path or setting the image are printed and ignored, leaving the
		// view as it was.
		try{
			imageView.setImageURI(Uri.parse(file));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setImageSrc(ImageView imageView,Bitmap bp) {
		try{
			imageView.setImageBitmap(bp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
