/*
 * Walks through the user pages inside the tab activity. ActMainTab hosts ActMyGroup, whose local
 * activity manager swaps login, registration, my center, settings and privacy pages, and current()
 * reads the child that is showing. Tests log in through a ShareSDK user, register a phone with the
 * backend, load their own and favourite photos, save settings and exit. Each step is checked
 * against app().getConfig() and the server's user records.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The tabs, my group with login and registration, my center and settings. */
@Config(shadows = ShadowLocalActivityManager.class)
public class MyPagesTest extends BackendTestCase {

	/** the tabs at "index"; as the host does, the current tab's Intent runs as a child of the tab activity */
	private ActMainTab tabs(int index) {
		// The tab index picks the tab that opens first; its content Intent is then started under
		// the index as the id.
		ActMainTab tab = Robolectric.buildActivity(ActMainTab.class, new Intent(app(), ActMainTab.class).putExtra("index", index)).setup().get();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tab.getTabHost()).getCurrentTabSpec());
		tab.getLocalActivityManager().startActivity(String.valueOf(index), spec.getContentAsIntent());
		return tab;
	}

	private Activity current() {
		// group is read as a static, so tabs() must run before current() is used.
		return ActMyGroup.group.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void signInRegisterAndMyCenter() throws Exception {
		ActMainTab tab = tabs(1);
		assertEquals(1, tab.getTabHost().getCurrentTab());
		assertTrue(current() instanceof ActLogin);

		// No ShareSDK user is set yet, so this first weibo login fails with a toast.
		current().findViewById(R.id.btnLoginWeibo).performClick();
		idleFor(10);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("screen_name", "旅行者");
		user.put("profile_image_url", "http://photos.example/files/avatar.png");
		user.put("id", "w1");
		user.put("token", "tk");
		// finally clears the user again, so no other test sees this login.
		ShareSDK.setUser("SinaWeibo", user);
		try {
			current().findViewById(R.id.btnLoginWeibo).performClick();
			idleFor(10);
		} finally {
			ShareSDK.setUser("SinaWeibo", null);
		}
		assertEquals("旅行者", app().getConfig().getNickName());
		assertEquals("SinaWeibo", app().getConfig().getLoginMethod());
		assertEquals("tk", app().getConfig().getToken());
		// A new third-party login lands on registration and has already stored the nickname,
		// method and token in config.
		assertTrue(current() instanceof ActMyReg);

		((TextView) current().findViewById(R.id.txtPhone)).setText("");
		// An empty phone number only shows a toast.
		current().findViewById(R.id.btnLoginWeibo).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((TextView) current().findViewById(R.id.txtPhone)).setText("13900000000");
		current().findViewById(R.id.btnLoginWeibo).performClick();
		// The new user on the server is looked up by the sid that registration left in config.
		waitMain(() -> current() instanceof ActMyCenter);
		String sid = app().getConfig().getSid();
		BackendServer.User u = server.users.get(sid);
		assertEquals("13900000000", u.phone);
		assertEquals("旅行者", u.name);
		assertTrue(app().getConfig().isLogin());
		// imgTips on the tab bar shows once registration succeeds.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.imgTips).getVisibility());

		server.addPhoto(sid, "t", "我的", "四川省", "成都市", new byte[] { 1 });
		BackendServer.Photo other = server.addPhoto(server.addUser("乙", "2", "QZone").sid, "t", "他的", "西藏", "拉萨", new byte[] { 1 });
		// Favourites are keyed by sid. The other user's photo is the only favourite, so both the
		// own-works grid and the favourites grid show one item.
		server.favourites.put(sid, new java.util.LinkedHashSet<Integer>(java.util.Arrays.asList(other.id)));
		Activity center = current();
		center.findViewById(R.id.btnShowMy).performClick();
		GridView grid = (GridView) center.findViewById(R.id.gridview);
		waitMain(() -> grid.getCount() == 1);
		center.findViewById(R.id.btnShowFav).performClick();
		waitMain(() -> grid.getCount() == 1 && "他的".equals(((com.a4a.jeeptravelcamera.dao.Photo) grid.getAdapter().getItem(0)).getWeibo()));
		((ActMyCenter) center).initMyStatus();
		waitMain(() -> "1".equals(((TextView) center.findViewById(R.id.lblFavNum)).getText().toString())
				&& "1".equals(((TextView) center.findViewById(R.id.lblWorkNum)).getText().toString()));

		center.findViewById(R.id.btnAdd).performClick();
		// btnAdd starts a picker for a result from the group. The result carries the content URI
		// of a new MediaProvider row, and the app resolves that URI to a file path for
		// ActPhotoUpload.
		Intent pick = shadowOf(ActMyGroup.group).getNextStartedActivityForResult().intent;
		long id = MediaProvider.register().add("/sdcard/DCIM/b.jpg", null, null);
		shadowOf(ActMyGroup.group).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))));
		// The upload screen is started through the application, so it is read from the
		// application's shadow.
		Intent upload = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActPhotoUpload.class.getName(), upload.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/b.jpg", upload.getStringExtra("pic"));
	}

	@Test
	public void settingsSaveShowPrivacyAndExit() throws Exception {
		BackendServer.User u = server.addUser("旧名", "1", "QZone");
		app().getConfig().setSid(u.sid);
		app().getConfig().setLoginMethod("QZone");
		// Being logged in by config alone makes tab 1 open straight on my center.
		app().getConfig().setLogin(true);
		tabs(1);
		current().findViewById(R.id.btnSet).performClick();
		assertTrue(current() instanceof ActMySet);
		((TextView) current().findViewById(R.id.txtName)).setText("新名");
		((TextView) current().findViewById(R.id.txtPhone)).setText("137");
		// Going back from settings saves both fields: the server's user name and the phone in
		// config.
		current().findViewById(R.id.btnPrev).performClick();
		waitMain(() -> current() instanceof ActMyCenter);
		assertEquals("新名", u.name);
		assertEquals("137", app().getConfig().getPhone());

		current().findViewById(R.id.btnSet).performClick();
		// button2 opens the privacy page, and its back button returns to settings.
		current().findViewById(R.id.button2).performClick();
		assertTrue(current() instanceof ActYinShi);
		current().findViewById(R.id.btnPrev).performClick();
		assertTrue(current() instanceof ActMySet);
		// Exit goes back to login and clears the login flag.
		current().findViewById(R.id.btnExit).performClick();
		assertTrue(current() instanceof ActLogin);
		assertFalse(app().getConfig().isLogin());
	}

	@Test
	public void registrationNotOkStays() throws Exception {
		// Sid 999 was never added to the server, so registration must fail, leaving the page open
		// and login false.
		app().getConfig().setSid("999");
		tabs(1);
		// Starts registration directly in the group under the SecondActivity id.
		ActMyGroup.group.getLocalActivityManager().startActivity("SecondActivity", new Intent(app(), ActMyReg.class));
		((TextView) current().findViewById(R.id.txtPhone)).setText("13900000000");
		current().findViewById(R.id.btnLoginWeibo).performClick();
		settle();
		assertTrue(current() instanceof ActMyReg);
		assertFalse(app().getConfig().isLogin());
	}

	@Test
	public void anotherUsersPageShowsOnlyTheirWorks() throws Exception {
		BackendServer.User other = server.addUser("乙", "2", "QZone");
		server.addPhoto(other.sid, "t", "a", "西藏", "拉萨", new byte[] { 1 });
		server.addPhoto(other.sid, "t", "b", "西藏", "拉萨", new byte[] { 1 });
		// Another user's page takes a uid of u followed by their sid; it hides settings and the
		// favourite count and lists only that user's two works.
		Intent i = new Intent(app(), ActMyCenter.class).putExtra("uid", "u" + other.sid).putExtra("name", "乙").putExtra("avatar", "");
		ActMyCenter act = Robolectric.buildActivity(ActMyCenter.class, i).setup().get();
		GridView grid = (GridView) act.findViewById(R.id.gridview);
		waitMain(() -> grid.getCount() == 2 && "2".equals(((TextView) act.findViewById(R.id.lblWorkNum)).getText().toString()));
		assertEquals(View.GONE, act.findViewById(R.id.btnSet).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.lblFavNum).getVisibility());
		// Back finishes this stand-alone activity itself.
		act.findViewById(R.id.btnPrev).performClick();
		assertTrue(act.isFinishing());
	}
}
