/*
 * Shows a thumbnail of a just-taken photo, works out where it was taken, and uploads it with a
 * caption and an address. onCreate reads the EXIF orientation and GPS tags from the file passed as
 * "pic". A found GPS point starts an AddressByGps thread, which asks ServicePhoto for an address
 * and posts message 1 to handlerShowAddress to fill the location label on the UI thread. The
 * address picker ActPhotoUploadAddr returns its choice through the shared app.temp string, which
 * onResume hands to showLocation and then clears. showLoc and address, set by these steps, feed
 * check and postInfo when the user uploads.
 */
package com.a4a.jeeptravelcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.lib.BitmapUtil;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

public class ActPhotoUpload extends MyActivity implements View.OnClickListener {
	private EditText textWeiBo;
	MapPoint mapPoint;
	ServicePhoto service;
	Address address;
	String showLoc="";//显示地址
	private Bitmap  mBitMap ;
	private String fileLocalPath;
	/**
	 * Runs on the UI thread. For message 1 the label shows "province city district", unless the
	 * message carries a non-empty address typed in the picker, which wins. When the district is
	 * empty the label is left unchanged. Message 3333 opens the address picker.
	 */
	private Handler handlerShowAddress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (address != null) {
					if(!address.getDistrict().equals("")){
					TextView tv=(TextView)findViewById(R.id.lblLocation);
					showLoc=address.getProvince()+" "+address.getCity()+" "+address.getDistrict();
					
					if(msg.obj!=null && !msg.obj.toString().equals("")){
						showLoc=msg.obj.toString();
					}
					tv.setText(showLoc);	
				}	
				}
			
			}else if(msg.what==3333){
				showModifiyAddrWin();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_photo_upload);

		ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.btn_re_camera);
		ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setImageResource(R.drawable.btn_nav_back);

		findViewById(R.id.lblLocation).setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.lblTitle);
		tv.setTypeface(getFontZh());
		ImageView imageView = (ImageView) findViewById(R.id.imagePhoto);
		fileLocalPath = getIntent().getStringExtra("pic");
		
		// The 150x150 thumbnail is only for display. The rotation below is applied to it alone,
		// while saving and uploading use the untouched file at fileLocalPath.
		Bitmap p=BitmapUtil.zoomImg(this,fileLocalPath, 150, 150);
				try {
					// 处理图片旋转的问题
						ExifInterface exif;
						int angle=0;
						exif = new ExifInterface(fileLocalPath);
						int result = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 0);
						// Only the three pure rotation tags set an angle. Normal, mirrored or
						// missing orientation (default 0) leave angle at 0 and the thumbnail as it
						// is.
						switch (result) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							angle = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							angle = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							angle = 270;
							break;
						}
						if (angle > 0) {
							
								System.out.println("旋转");
								Matrix matrix = new Matrix();
								matrix.setRotate(angle);// 旋转 angle 度
								Bitmap rotateBitmap = Bitmap.createBitmap(p, 0, 0,
										p.getWidth(), p.getHeight(), matrix, true);// 从新生成图片
								if (rotateBitmap != null) {
									System.out.println("旋转=====");
									p = rotateBitmap;
								}
							}
						//取得gps位置
						String gpsLat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					    String gpsLatRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
					    String gpsLong = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					    String gpsLongRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
					    // A point is built only when both the latitude and longitude tags exist.
					    // Otherwise mapPoint stays null and showLocation(null) later clears the
					    // label.
					    if (gpsLat != null && gpsLong != null) {
					    	mapPoint=new MapPoint();
					    	mapPoint.setLatitude(convertRationalLatLonToFloat(gpsLat, gpsLatRef));
					    	mapPoint.setLongitude(convertRationalLatLonToFloat(gpsLong, gpsLongRef));
					    }
				} catch (Exception ee) {
						// Any failure reading EXIF is only logged. The thumbnail is shown
						// unrotated, and if the failure came before the GPS step no point is set.
						ee.printStackTrace();
				}
		imageView.setImageBitmap(p);

		ImageButton btnUploadAndShare = (ImageButton) findViewById(R.id.btnUploadAndShare);
		btnUploadAndShare.setOnClickListener(this);
		findViewById(R.id.btnImgShare).setOnClickListener(this);
		findViewById(R.id.btnImgSave).setOnClickListener(this);
		findViewById(R.id.btnUpdate).setOnClickListener(this);
		service = new ServicePhoto(app.getFileCachePath(), true);
		textWeiBo = (EditText) findViewById(R.id.txtWeiBoText);
		
		textWeiBo.setText("#" + app.getConfig().getTag() + "#");
		textWeiBo.setFocusable(true);
		showLocation(null);
		// 记录统计信息
		MobileAppTracker.initialize(this);
	}

	/**
	 * There are three cases. A null gps with a point from EXIF looks the address up with no user
	 * text. A null gps without a point empties the label and sets the button to "add". A gps
	 * string from the picker, shaped "address x lat x lon", replaces mapPoint and looks it up,
	 * keeping the picker's text for display.
	 */
	protected void showLocation(String gps) {
		if (mapPoint != null&&gps==null) {//相机拍照的gps处理
			new AddressByGps(mapPoint,"").start();
		}else if(mapPoint==null&&gps==null){//note gps
			showLoc="";
			((TextView)findViewById(R.id.btnUpdate)).setText("添加");
			((TextView)findViewById(R.id.lblLocation)).setText(showLoc);
		}else if(gps!=null){
			((TextView)findViewById(R.id.btnUpdate)).setText("修正");
			// For "AxBx31.2x121.5" the lookahead matches only an x followed by at most one more x,
			// so the result is ["AxB", "31.2", "121.5"].
			String[] s=gps.split("x(?=[^x]*(x[^x]*)?$)");//地址中也可能有x,按最后两个x分割
			mapPoint=new MapPoint(s[1],s[2]);
			
			new AddressByGps(mapPoint,s[0]).start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

//保存到相册
	public void clickSavePhoto() {
		// Decodes the full-size file, not the rotated thumbnail, and inserts it into the
		// MediaStore image collection with the app's English name as title. A null result or any
		// exception shows the failure toast.
		try {
			ContentResolver cr = this.getContentResolver();
			mBitMap = BitmapFactory.decodeFile(fileLocalPath);
			String saved = MediaStore.Images.Media.insertImage(cr, mBitMap, null, getString(R.string.app_name_en));
			Toast.makeText(this, saved != null ? "已存到您的相册中" : "保存失败",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "保存失败",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrev:
			finish();
			break;
		case R.id.lblLocation:
			showModifiyAddrWin();
			break;
		case R.id.btnNext:
			gotoPage(ActCamera.class);
			break;
		case R.id.btnUploadAndShare:
			check();
			break;
		case R.id.btnUpdate:
			showModifiyAddrWin();
			break;
		case R.id.btnImgSave:
			clickSavePhoto();
			break;
		default:

		}
	}

	/**
	 * Opens ActPhotoUploadAddr with the current point and label text. When no address has been
	 * looked up yet, it creates an empty one holding the app's last GPS point, so later calls
	 * reuse it. With no point at all, both coordinates are sent as "0".
	 */
	public void showModifiyAddrWin() {

		if (address == null) {
			address = new Address();
			address.setMapPoint(app.getGpsMapPoint());
		}

		MapPoint mp = address.getMapPoint();
		HashMap<String,String> map=new HashMap<String,String>();
		if (mp == null) {
			map.put("gpsLat", "0");
			map.put("gpsLong", "0");
		} else {
			map.put("gpsLat",String.valueOf(address.getMapPoint().getLatitude()));
			map.put("gpsLong",String.valueOf(address.getMapPoint().getLongitude()));
		}
		map.put("addr", showLoc);
		gotoPage(ActPhotoUploadAddr.class,map);
	}

	/**
	 * A non-empty label uploads at once. Otherwise a dialog offers to pick a location first or to
	 * upload without one.
	 */
	private void check() {
		if (showLoc != null&&!showLoc.equals("")) {
			postInfo();
		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否要为您的作品添加一个地理位置呢");
			builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try{
						showModifiyAddrWin();
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			builder.setNegativeButton("继续上传", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postInfo();
				}
			});
			Dialog noticeDialog=builder.create();
			 noticeDialog.show();
			 // The size is set after show(), once the dialog's window exists, and converted from
			 // 300x220 dp to pixels for this screen.
			 WindowManager.LayoutParams p = noticeDialog .getWindow().getAttributes();
			 p.width=dip2px(this, 300);
			 p.height=dip2px(this, 220);
			 noticeDialog .getWindow().setAttributes(p);
		}
	}

	/**
	 * Builds the upload form. The caption has the "#tag#" prefix that onCreate put in removed, and
	 * the location fields are empty strings when no address exists. The file entry is the local
	 * path with an "@" prefix. The activity closes right after handing the form to
	 * app.uploadPhoto.
	 */
	public void postInfo() {
		StatService.onEvent(this, "上传图片", "点击上传按钮", 1);
		MobileAppTracker.trackEvent("上传","分享",this);
		Map<String,String> map=new HashMap();
		map.put("instro", textWeiBo.getText().toString().replace("#"+app.getConfig().getTag()+"#", ""));
		map.put("tag", app.getConfig().getTag());
		
		map.put("sid", app.getConfig().getSid());
		if (address == null) {
			map.put("city", "");
			map.put("province", "");
			map.put("address", "");
			map.put("gpsLat", "");
			map.put("gpsLong", "");
		} else {
			// An exception while reading the address keeps the fields filled so far and skips the
			// rest.
			try{
			map.put("city", address.getCity());
			map.put("province", address.getProvince());
			map.put("address", showLoc);
			MapPoint mp = address.getMapPoint();
			map.put("gpsLat", mp == null ? "" : String.valueOf(mp.getLatitude()));
			map.put("gpsLong", mp == null ? "" : String.valueOf(mp.getLongitude()));
			}catch (Exception e) {
			}
		}
		map.put("file", "@" + fileLocalPath);

		app.uploadPhoto(service, this.app.URL_UPLOAD_PIC, map);

		finish();// 关闭
	}

	

	public void gotoFinishPage() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_photo_upload_share, menu);
		return true;
	}

	// 处理请求地址
	class AddressByGps extends Thread {
		private MapPoint tMapPoint;
		private String inputAddr;

		public AddressByGps(MapPoint mapPoint,String inputAddr) {
			this.tMapPoint = mapPoint;
			this.inputAddr=inputAddr;
		}

		/**
		 * Runs off the UI thread, so the network lookup does not block the screen. A found address
		 * is also stored on the app together with its point. Message 1 is sent even when the
		 * lookup fails, so the handler always gets to refresh. inputAddr is empty on the camera
		 * path and holds the picker text otherwise.
		 */
		@Override
		public void run() {

			Address addr = null;//查完再交给address,界面线程不会读到一半的地址
			if (tMapPoint != null) {
				log.i("获取到经纬度" + tMapPoint.getLatitude() + ","
						+ tMapPoint.getLongitude());
				addr = service.getAddressByGps(app.URL_ADDRESS_BY_GPS,
						String.valueOf(tMapPoint.getLatitude()),
						String.valueOf(tMapPoint.getLongitude()));

				if (addr != null) {
					//记录此次地理位置
					addr.setMapPoint(tMapPoint);
					app.setPhotoAddress(addr);
				} else {
					log.i("获取不到经纬度1dddddddddddddddddddddddddddddddddxd");
				}
			} else {
				log.i("获取不到经纬度");
			}
			address = addr;
			
			Message message=new Message();
			message.what=1;
			message.obj=inputAddr;//是加载的记录中就用记录中的值，拍照的就用GPS分析出

			handlerShowAddress.sendMessage(message);
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
		// app.temp is set by the address picker before it closes. Clearing it after use keeps the
		// same choice from being applied again on the next resume.
		if(app.temp!=null){
			showLocation(app.temp);
			app.temp=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}
	
	/**
	* Converts an EXIF rational value such as 116/1,28/1,39271/1024 to decimal degrees,
	* negative for an S or W reference; 0 if it cannot be parsed.
	* @param rationalString degrees, minutes and seconds as rationals
	* @param ref hemisphere reference
	* @return decimal degrees
	*/
	private float convertRationalLatLonToFloat(String rationalString,  String ref) {
		// Degrees 30/1, minutes 15/1 and seconds 0/1 with ref "S" give -(30 + 0.25) = -30.25.
		// Fewer than three parts, a bad number or a null ref throws a RuntimeException, caught
		// below, so the result is 0.
		float result = 0.00f;
		try {
			String[] parts = rationalString.split(",");
			String[] pair;
			pair = parts[0].split("/");
			float degrees = Float.parseFloat(pair[0].trim()) / Float.parseFloat(pair[1].trim());
			pair = parts[1].split("/");
			float minutes = Float.parseFloat(pair[0].trim()) / Float.parseFloat(pair[1].trim());
			pair = parts[2].split("/");
			float seconds = Float.parseFloat(pair[0].trim()) / Float.parseFloat(pair[1].trim());
			result = degrees + (minutes / 60f) + (seconds / 3600);
			if(ref.equals("S")||ref.equals("W") ){
				return -result;
			}else{
				return result;
			}
		} catch (RuntimeException e) {
        	
			return 0.0f;
		}
	}
}
