/*
 * Drives ActPhotoShare for a user who is logged in. open() writes a small picture and sets login,
 * sid and tag in config before building the activity. Posting sends the text and the file to the
 * backend and reports the outcome in a notification. Sharing goes through a ShareSDK platform
 * whose last parameters the test reads back.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Posting to the contest, sharing through ShareSDK, saving, and the location line. */
public class PhotoShareTest extends BackendTestCase {

	/**
	 * Kept so that a test can pause and resume the same activity.
	 */
	private ActivityController<ActPhotoShare> controller;

	private ActPhotoShare open(BackendServer.User user) throws Exception {
		app().getConfig().setLogin(true);
		app().getConfig().setSid(user.sid);
		app().getConfig().setTag("十年Jeep");
		File pic = new File(app().getCacheDir(), "share.jpg");
		FileOutputStream fos = new FileOutputStream(pic);
		fos.write("JPEGDATA".getBytes());
		fos.close();
		Intent i = new Intent(app(), ActPhotoShare.class).putExtra("pic", pic.getPath());
		controller = Robolectric.buildActivity(ActPhotoShare.class, i).setup();
		return controller.get();
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification that was posted is read.
		return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
	}

	@Test
	public void postsToContestAndSharesToWechatMoments() throws Exception {
		BackendServer.User user = server.addUser("小明", "13800000000", "SinaWeibo");
		ActPhotoShare act = open(user);
		((EditText) act.findViewById(R.id.txtWeiBoText)).setText("#十年Jeep#雪山日出");
		act.findViewById(R.id.btnUploadAndShare).performClick();
		waitMain(() -> server.photos.size() == 1 && notificationText().equals("作品上传成功"));
		BackendServer.Photo p = server.photos.get(0);
		assertEquals("雪山日出", p.text);
		assertEquals("十年Jeep", p.tag);
		assertEquals(user.sid, p.ownerSid);
		assertEquals("JPEGDATA", new String(server.files.get("/files/" + p.id + ".jpg")));

		Platform.ShareParams sp = ShareSDK.getPlatform(act, "WechatMoments").getLastShareParams();
		assertEquals("#十年Jeep#雪山日出", sp.get("text"));
		assertEquals("Jeep旅行相机推荐作品", sp.get("title"));
		assertTrue(sp.get("imagePath").toString().endsWith("share.jpg"));
	}

	@Test
	public void weiboAsksSignInSaveAndPickedLocation() throws Exception {
		ActPhotoShare act = open(server.addUser("小明", "1", "QZone"));
		long t = SystemClock.uptimeMillis();
		// The switch is driven by a raw ACTION_UP touch rather than a click; with this QZone user
		// it shows a network-error toast.
		act.findViewById(R.id.isShareWeiBo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.btnImgSave).performClick();
		assertEquals("已存到您的相册中", ShadowToast.getTextOfLatestToast());

		// temp carries a picked place as name, x, latitude, x, longitude, and on resume the screen
		// shows the name part.
		app().temp = "天府广场x30.6586x104.0647";
		controller.pause().resume();
		TextView loc = (TextView) act.findViewById(R.id.lblLocation);
		waitMain(() -> loc.getText().toString().equals("天府广场"));
	}

	@Test
	public void uploadThatIsNotOkIsTold() throws Exception {
		// A non-ok status and a null answer both post the failure notice, and after the two of
		// them the login flag is false.
		app().uploadFinish("{\"status\":\"err\"}");
		assertEquals("作品上传失败", notificationText());
		app().uploadFinish(null);
		assertEquals("作品上传失败", notificationText());
		assertFalse(app().getConfig().isLogin());
	}
}
