/*
 * Shows a captured photo and lets the user save it to the gallery, upload it with a caption and
 * location to the app's server, and share it to the SinaWeibo, Wechat and WechatMoments platforms
 * through ShareSDK. onCreate reads the photo path and the optional picId and shareMsg extras from
 * the intent, wires the toggle switches to the isShare* flags and, for a logged-in user with no
 * preset message, starts a background reverse-geocoding lookup. AddressByGps fills the address
 * field off the UI thread and hands the label update to handlerShowAddress, while postInfo and
 * showModifiyAddrWin read that field later. Share results come back through onComplete, which
 * forwards a Message through UIHandler to handleMessage.
 */
package com.a4a.jeeptravelcamera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.jeeptravelcamera.view.SlipButton;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler.Callback receives the messages onComplete posts through UIHandler, and
 * PlatformActionListener receives the ShareSDK callbacks for every platform used here.
 */
public class ActPhotoShare extends MyActivity implements Handler.Callback,
		PlatformActionListener, View.OnClickListener {
	private Bitmap mBitMap;
	private String sharePic;
	/**
	 * Server id of the photo; while it is null, shares carry no link and the share URL is left
	 * without an id.
	 */
	private String picId = null;
	/**
	 * Message codes that onComplete sets in msg.what for SinaWeibo user-info and share results.
	 */
	private static final int WEIBO_2_LOGIN = 101;
	private static final int WEIBO_2_SHARE = 111;
	ServicePhoto service;
	Address address;
	private EditText textWeiBo;

	private SlipButton btnisShareWeiBo;
	private SlipButton btnisShareWeiXinFriend;
	private SlipButton btnisShareWeiXinFriends;
	private SlipButton btnisShareJeep;
	/**
	 * These flags mirror the toggle switches and are read only when the upload-and-share button is
	 * pressed.
	 */
	private boolean isShareWeiXinFriends;
	private boolean isShareWeiXinFriend;
	private boolean isShareWeiBo;
	private boolean isShareJeep;

	@Override
	public boolean handleMessage(Message msg) {
		// Only WEIBO_2_SHARE shows anything to the user; onComplete leaves msg.what at 0 for
		// Wechat platforms, so those messages fall to default.
		switch (msg.what) {
		case WEIBO_2_SHARE:
			app.showNotification(1000, "新浪微博分享成功");
			break;
		case 12:
			test("登录失败");
			break;
		case 1:
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			res.get("screen_name").toString();
			res.get("profile_image_url").toString();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_share);
		ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.btn_re_camera);
		ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		View btnUpdate = findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);

		ImageView imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		// sharePic is used as a file path for decoding, uploading and sharing; the decoded bitmap
		// is used only by clickSavePhoto.
		sharePic = getIntent().getStringExtra("pic");
		if (getIntent().getStringExtra("picId") != null) {
			picId = getIntent().getStringExtra("picId");
		}
		imagePhoto.setImageURI(Uri.parse(sharePic));
		mBitMap = BitmapFactory.decodeFile(sharePic);

		ImageButton btnUploadAndShare = (ImageButton) findViewById(R.id.btnUploadAndShare);
		btnUploadAndShare.setOnClickListener(this);

		View btnImgShare = findViewById(R.id.btnImgShare);
		btnImgShare.setOnClickListener(this);
		View btnImgSave = findViewById(R.id.btnImgSave);
		btnImgSave.setOnClickListener(this);

		service = new ServicePhoto(app.getFileCachePath(), true);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setTypeface(getFontZh());

		textWeiBo = (EditText) findViewById(R.id.txtWeiBoText);
		findViewById(R.id.reLocation).setVisibility(View.GONE);
		textWeiBo.setFocusable(true);
		btnisShareWeiBo = (SlipButton) findViewById(R.id.isShareWeiBo);
		// Turning the SinaWeibo switch on immediately asks the platform for the user's info, which
		// authorizes the account before any share.
		btnisShareWeiBo.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				isShareWeiBo = CheckState;
				if (isShareWeiBo) {
					showWeiBoLogin();
				}
			}
		});
		btnisShareWeiXinFriend = (SlipButton) findViewById(R.id.isShareWeiXinFriend);
		btnisShareWeiXinFriend.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				isShareWeiXinFriend = CheckState;
				// The two Wechat switches exclude each other: checking one unchecks the other, so
				// clickOpenShare sees at most one of them set through the switches.
				if (isShareWeiXinFriend) {
					btnisShareWeiXinFriends.setCheck(false);
					btnisShareWeiXinFriends.invalidate();
				}
			}
		});
		btnisShareWeiXinFriends = (SlipButton) findViewById(R.id.isShareWeiXinFriends);
		btnisShareWeiXinFriends.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				isShareWeiXinFriends = CheckState;
				if (isShareWeiXinFriends) {
					btnisShareWeiXinFriend.setCheck(false);
					btnisShareWeiXinFriend.invalidate();
				}
			}
		});
		btnisShareWeiXinFriends.setCheck(true);
		btnisShareJeep = (SlipButton) findViewById(R.id.isShareJeep);
		btnisShareJeep.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				isShareJeep = CheckState;
			}
		});
		btnisShareJeep.setCheck(true);
		// The flags are assigned directly here, so the starting values hold whether or not
		// setCheck notifies the listeners.
		isShareWeiXinFriends = true;
		isShareWeiXinFriend = false;
		isShareWeiBo = false;
		isShareJeep = false;

		// A preset message disables the server upload; otherwise, for a logged-in user, the
		// location row is shown and upload is enabled.
		if (getIntent().getStringExtra("shareMsg") != null) {
			textWeiBo.setText(getIntent().getStringExtra("shareMsg"));
			isShareJeep = false;
		} else {
			textWeiBo.setText("分享内容");
			if (app.getConfig().isLogin()) {
				findViewById(R.id.button4).setVisibility(View.VISIBLE);
				isShareJeep = true;
				findViewById(R.id.reLocation).setVisibility(View.VISIBLE);
				findViewById(R.id.lblLocation).setOnClickListener(this);
				showLocation(null);
			}
		}


		ShareSDK.initSDK(this);
		
		MobileAppTracker.initialize(this);
		
	}

	public void showWeiBoLogin() {
		System.out
				.println("showWeiBoLoginshowWeiBoLoginshowWeiBoLoginshowWeiBoLoginshowWeiBoLogin");
		// The result arrives in onComplete with ACTION_USER_INFOR.
		Platform pf = ShareSDK.getPlatform(this, "SinaWeibo");
		pf.setPlatformActionListener(this);
		pf.showUser(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void clickSavePhoto() {
		try {
			ContentResolver cr = getContentResolver();
			// insertImage returns null when the gallery insert fails, which the toast reports
			// along with any thrown exception.
			String saved = MediaStore.Images.Media.insertImage(cr, mBitMap, null,
					getString(R.string.app_name_en));
			Toast.makeText(this, saved != null ? "已存到您的相册中" : "保存失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	String showLoc = "";
	/**
	 * Created on the UI thread with the activity, so messages sent from AddressByGps are handled
	 * on the UI thread and may touch views.
	 */
	private Handler handlerShowAddress = new Handler() {
		public void handleMessage(Message ms) {
			if (ms.what == 1) {
				// With no address or an empty district the label keeps whatever text it had.
				if (address == null || address.getDistrict().equals("")) {
				} else {
					TextView lblLocation = (TextView) findViewById(R.id.lblLocation);
					showLoc = address.getProvince() + " " + address.getCity()
							+ " " + address.getDistrict();
					// A user-entered address wins over the geocoded one; showLocation(null) passes
					// "", so the label then shows province, city and district.
					if (ms.obj != null && !ms.obj.toString().equals("")) {
						showLoc = ms.obj.toString();
					}
					lblLocation.setText(showLoc);
				}
			}
		}
	};

	protected void showLocation(String gps) {
		// Without gps text this runs only while mapPoint is null, so the GPS lookup starts at most
		// once until mapPoint is cleared elsewhere.
		if (mapPoint == null && gps == null) {
			mapPoint = app.getGpsMapPoint();
			showLoc = "";
			new AddressByGps(mapPoint, "").start();
		}
		if (gps != null) {
			// gps holds the address text and two coordinates, separated by 'x'; the text may hold 'x' too
			String[] s = gps.split("x(?=[^x]*(x[^x]*)?$)");
			// For "Box Hillx30.5x114.2" the split gives ["Box Hill", "30.5", "114.2"], because the
			// x in "Box" is followed by two more x characters and does not match.
			mapPoint = new MapPoint(s[1], s[2]);
			showLoc = s[0];
			new AddressByGps(mapPoint, s[0]).start();
		}
	}

	public void postInfo() {
		Map<String, String> pms = new HashMap<String, String>();
		// Strips the hashtag form of the configured tag from the caption, e.g. with tag Jeep the
		// text "#Jeep# great trip" becomes " great trip"; the tag is sent separately.
		pms.put("instro",
				textWeiBo.getText().toString()
						.replace("#" + app.getConfig().getTag() + "#", ""));
		pms.put("tag", app.getConfig().getTag());
		pms.put("sid", app.getConfig().getSid());
		if (address == null) {
			pms.put("city", "");
			pms.put("province", "");
			pms.put("address", "");
			pms.put("gpsLat", "");
			pms.put("gpsLong", "");
		} else {
			// If any getter here throws, the keys put before it stay in the map and the later ones
			// are left out.
			try {
				pms.put("city", address.getCity());
				pms.put("province", address.getProvince());
				pms.put("address", showLoc);
				pms.put("gpsLat",
						String.valueOf(address.getMapPoint().getLatitude()));
				pms.put("gpsLong",
						String.valueOf(address.getMapPoint().getLongitude()));
			} catch (Exception e) {
			}
		}
		pms.put("file", "@" + sharePic);
		MobileAppTracker.trackEvent("分享", "middle", "投稿", 0, this);
		app.uploadPhoto(service, app.URL_UPLOAD_PIC, pms);
	}

	public void clickOpenShare() {
		System.out
				.println("clickOpenShareclickOpenShareclickOpenShareclickOpenShare");
		// The Wechat branches are exclusive of each other, but SinaWeibo is shared independently,
		// so one press can open two platforms.
		String shareText = textWeiBo.getText().toString();
		String shareUrl = "http://photos.example/app/app/share.php?id=";
		if (picId != null) {
			shareUrl += picId;
		}
		if (isShareWeiXinFriend) {
			System.out.println("isShareWeiXinFriend");
			app.showNotification(2000, "正在打开微信分享");
			Platform p2 = ShareSDK.getPlatform(this, "Wechat");
			p2.setPlatformActionListener(this);
			Platform.ShareParams sp3 = new Platform.ShareParams();
			sp3.setText(shareText);
			sp3.setTitle("Jeep旅行相机推荐作品");
			sp3.setImagePath(sharePic);
			// A different share type is used when picId is set, because only then is there a URL
			// to attach.
			if (picId != null) {
				sp3.setUrl(shareUrl);
				sp3.setShareType(4);
			} else {
				sp3.setShareType(2);
			}
			p2.share(sp3);
			System.out.println("isShareWeiXinFriend22222");
		} else if (isShareWeiXinFriends) {
			System.out.println("isShareWeiXinFriends");
			app.showNotification(2000, "正在打开微信分享");
			Platform p = ShareSDK.getPlatform(this, "WechatMoments");
			p.setPlatformActionListener(this);
			Platform.ShareParams sp2 = new Platform.ShareParams();
			sp2.setText(shareText);
			sp2.setTitle("Jeep旅行相机推荐作品");
			sp2.setImagePath(sharePic);
			if (picId != null) {
				sp2.setUrl(shareUrl);
				sp2.setShareType(4);
			} else {
				sp2.setShareType(2);
			}
			p.share(sp2);
			System.out.println("isShareWeiXinFriend333333");
		}

		if (isShareWeiBo) {
			app.showNotification(0, "正在分享到新浪微博");
			Platform p = ShareSDK.getPlatform(this, "SinaWeibo");
			System.out.println("isShareWeiBo" + sharePic);
			p.setPlatformActionListener(this);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(sharePic);
			// SinaWeibo takes no separate URL field here, so the link is appended to the text when
			// picId exists.
			if (picId == null) {
				sp.setText(shareText);
			} else {
				sp.setText(shareText + " " + shareUrl);
			}
			p.share(sp);
			System.out.println("isShareWeiBo33333");
		}
		MobileAppTracker.trackEvent("分享", "middle", "分享", 0, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnPrev:
			finish();
			break;
		case R.id.lblLocation:
			showModifiyAddrWin();
			break;
		case R.id.btnNext:
			gotoPage(ActCamera.class);
			break;
		case R.id.btnUpdate:
			showModifiyAddrWin();
			break;
		case R.id.btnUploadAndShare:
			// The server upload runs before platform sharing, and sharing runs even when the
			// upload is skipped.
			if (isShareJeep) {
				postInfo();
			}
			clickOpenShare();
			break;
		case R.id.btnImgSave:
			clickSavePhoto();
			break;
		default:
			break;

		}
	}

	public void showModifiyAddrWin() {
		MapPoint mp = address == null ? null : address.getMapPoint();
		HashMap<String, String> pms = new HashMap<String, String>();
		// "0" is sent for both coordinates when no geocoded point is available, and the current
		// label text is passed along for editing.
		if (mp == null) {
			pms.put("gpsLat", "0");
			pms.put("gpsLong", "0");
		} else {
			pms.put("gpsLat", String.valueOf(address.getMapPoint().getLatitude()));
			pms.put("gpsLong",
					String.valueOf(address.getMapPoint().getLongitude()));
		}
		pms.put("addr", showLoc);
		gotoPage(ActPhotoUploadAddr.class, pms);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.act_photo_upload_share, menu);
		return true;
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		System.out.println("onCompleteonCompleteonComplete" + action);
		Message msg = new Message();

		// For SinaWeibo the share check comes second, so a share result sets WEIBO_2_SHARE and
		// updates both stats services before the message is posted.
		if (action == Platform.ACTION_USER_INFOR
				&& plat.getName().equals("SinaWeibo")) {
			msg.what = WEIBO_2_LOGIN;
			msg.obj = res;
		}
		if (action == Platform.ACTION_SHARE
				&& plat.getName().equals("SinaWeibo")) {
			msg.what = WEIBO_2_SHARE;
			msg.obj = res;
			MobileAppTracker.trackEvent("分享", "middle", "微博", 0, this);
			StatService.onEvent(this, "分享", "新浪微博", 1);
		}
		if (plat.getName().equals("WechatMoments")) {
			MobileAppTracker.trackEvent("分享", "middle", "微信朋友圈", 0, this);
			StatService.onEvent(this, "分享", "微信朋友圈", 1);
		}
		if (plat.getName().equals("Wechat")) {
			StatService.onEvent(this, "分享", "微信朋友", 1);
			MobileAppTracker.trackEvent("分享", "middle", "微信朋友", 0, this);
		}
		// The message is posted even when no branch set msg.what, leaving it 0 for handleMessage
		// to ignore.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// Every platform and action error ends in the same toast; nothing is retried.
		t.printStackTrace();
		System.out.println("onErroronErroronErroronError");
		Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		System.out.println("onCancelonCancelonCancelonCancel");
	}

	class AddressByGps extends Thread {
		private MapPoint tMapPoint;
		private String inputAddr = "";

		public AddressByGps(MapPoint mapPoint, String inputAddr) {
			this.tMapPoint = mapPoint;
			this.inputAddr = inputAddr;
		}

		public void run() {
			// This local shadows the outer field until it is copied out at the end of run.
			Address address = null;// 查完再交给界面用的address
			if (tMapPoint != null) {
				log.i("获取到经纬度"
						+ tMapPoint.getLatitude() + ","
						+ tMapPoint.getLongitude());
				address = service
						.getAddressByGps(
								"http://photos.example/app/app4.php?act=getAddrFromGps&gps=#GPS#&key=YOUR_API_KEY",
								String.valueOf(tMapPoint.getLatitude()),
								String.valueOf(tMapPoint.getLongitude()));
				if (address != null) {
					// The queried point is attached so later readers of address can get its
					// coordinates.
					address.setMapPoint(tMapPoint);
					app.setPhotoAddress(address);
				} else {
					log.i("获取不到经纬度1dddddddddddddddddddddddddddddddddxd");
				}
			} else {
				log.i("获取不到经纬度");
			}
			// Written even when the lookup fails, so a failed lookup clears any earlier address
			// and the handler then leaves the label unchanged.
			ActPhotoShare.this.address = address;
			Message msg = new Message();
			// what = 1 is the only value handlerShowAddress acts on; obj carries the user-entered
			// text, or "" when there is none.
			msg.what = 1;
			msg.obj = inputAddr;
			handlerShowAddress.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
		// app.temp must use the text-x-coordinate-x-coordinate form that showLocation splits; it
		// is cleared so each value is applied once.
		if (app.getConfig().isLogin() && app.temp != null) {
			showLocation(app.temp);
			app.temp = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the stats resume calls in onResume so each visible session is counted.
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}

}
