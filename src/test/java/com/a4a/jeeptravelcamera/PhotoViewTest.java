/*
 * Drives the photo viewer over three photos of one owner, with the viewer's own point set to
 * Beijing. The tests cover the distance popup, favourites, reports, the map link, sharing, opening
 * the author's page, and changing a photo's address as owner and when logged out. They also check
 * that the full-screen view toggles, saves and closes.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.MapPoint;
import com.a4a.jeeptravelcamera.dao.Photo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The photo viewer and the full-screen picture. */
public class PhotoViewTest extends BackendTestCase {
	/**
	 * Set by each open call; favourites, the avatar's uid and the address rights are checked
	 * against this user.
	 */
	private BackendServer.User owner;
	/**
	 * Photo records handed to the viewer, where index i is page i and the i-th server photo.
	 */
	private ArrayList<Photo> list = new ArrayList<Photo>();

	private ActivityController<ActPhotoView> open(int id, boolean login) {
		owner = server.addUser("作者", "1", "QZone");
		// Entry 1 is empty, so photo 1 has no coordinates, which the logged-out test needs for its
		// no-location toast.
		String[] gps = { "30.6415,104.0431", "", "29.6525,91.1721" };
		for (int i = 0; i < 3; i++) {
			BackendServer.Photo s = server.addPhoto(owner.sid, "雪山", "作品" + i, "四川省", "成都市", new byte[] { 1 });
			Photo p = new Photo();
			p.setSid(String.valueOf(s.id));
			p.setUid("u" + owner.sid);
			p.setCountId(i);
			p.setThumbUrl("http://photos.example/files/" + s.id + ".jpg");
			p.setUrl(p.getThumbUrl());
			p.setTag("雪山");
			p.setWeibo("作品" + i);
			p.setWeiboNick("作者");
			p.setWeiboAvatarUrl("");
			p.setAddress("成都");
			p.setName("");
			p.setKeyword("");
			if (!gps[i].equals("")) {
				p.setGpsLat(gps[i].split(",")[0]);
				p.setGpsLong(gps[i].split(",")[1]);
			}
			list.add(p);
		}
		app().getConfig().setLogin(login);
		// Logged out, the sid is -1 rather than the owner's, and the later address update fails.
		app().getConfig().setSid(login ? owner.sid : "-1");
		Address here = new Address();
		// The popup shows the distance from this point to the current photo, so photo 0 at
		// 30.6415,104.0431 shows 1521KM.
		here.setMapPoint(new MapPoint("39.9087", "116.3975"));
		app().setPhotoAddress(here);
		Intent i = new Intent(app(), ActPhotoView.class).putExtra("data", list).putExtra("id", id);
		return Robolectric.buildActivity(ActPhotoView.class, i).setup();
	}

	@Test
	public void viewerPagesFavouritesReportsShowsDistanceAndOpensPages() throws Exception {
		ActPhotoView act = open(0, true).get();
		ViewPager vp = (ViewPager) act.findViewById(R.id.viewPager);
		assertEquals(0, vp.getCurrentItem());
		// The distance popup is read only after a second of looper time.
		idleFor(1000);
		TextView km = (TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvPop);
		assertEquals("1521KM", km.getText().toString());

		act.findViewById(R.id.btnFav).performClick();
		// The star turns to btnfavd only once the server has stored the favourite.
		waitMain(() -> R.drawable.btnfavd == shadowOf(((ImageView) act.findViewById(R.id.btnFav)).getDrawable()).getCreatedFromResId());
		assertTrue(server.favourites.get(owner.sid).contains(Integer.valueOf(list.get(0).getSid())));

		act.findViewById(R.id.imgJuBao).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.relativeLayoutForm).getVisibility());
		// The third reason, formSel3, is stored on the server as 版权问题.
		act.findViewById(R.id.formSel3).performClick();
		waitMain(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("版权问题", server.photo(Integer.parseInt(list.get(0).getSid())).reports.get(0));

		act.findViewById(R.id.imgBtnLoc).performClick();
		// formSel22 opens a geo: URI made of the photo's latitude, a comma and its longitude.
		act.findViewById(R.id.formSel22).performClick();
		assertEquals("geo:30.6415,104.0431", shadowOf(act).getNextStartedActivity().getData().toString());

		vp.setCurrentItem(2);
		act.findViewById(R.id.btnImgShare).performClick();
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ActPhotoShare.class.getName(), share.getComponent().getClassName());
		assertEquals(list.get(2).getSid(), share.getStringExtra("picId"));
		// The share text is # + tag + # + weibo text of the page now shown, here 雪山 and 作品2.
		assertEquals("#雪山#作品2", share.getStringExtra("shareMsg"));

		act.findViewById(R.id.imageViewAvatar).performClick();
		Intent center = shadowOf(act).getNextStartedActivity();
		assertEquals(ActMyCenter.class.getName(), center.getComponent().getClassName());
		assertEquals("u" + owner.sid, center.getStringExtra("uid"));

		// Pages are found by a view id equal to their index; tapping the picture passes
		// getBigPicUrl as path.
		vp.findViewById(2).findViewById(R.id.imageViewPhoto).performClick();
		assertEquals(list.get(2).getBigPicUrl(), shadowOf(act).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void ownerChangesTheAddress() throws Exception {
		ActivityController<ActPhotoView> c = open(0, true);
		settle();
		c.get().findViewById(R.id.imgBtnLoc).performClick();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.formSel33).getVisibility());
		c.get().findViewById(R.id.formSel33).performClick();
		assertEquals(ActPhotoUploadAddr.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// temp holds the picked place as name x latitude x longitude. The viewer reads it on
		// resume, so pause and resume are needed before it sends the update.
		app().temp = "天府广场x30.6586x104.0647";
		c.pause().resume();
		waitMain(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("天府广场", server.photo(Integer.parseInt(list.get(0).getSid())).address);
	}

	@Test
	public void loggedOutFavouriteOpensLoginAndFailedUpdateIsTold() throws Exception {
		ActivityController<ActPhotoView> c = open(1, false);
		c.get().findViewById(R.id.btnFav).performClick();
		// Logged out, the favourite button opens the login screen instead.
		assertEquals(ActLogin.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.get().findViewById(R.id.imgBtnLoc).performClick();
		c.get().findViewById(R.id.formSel22).performClick();
		assertEquals("没有地理位置", ShadowToast.getTextOfLatestToast());

		app().temp = "天府广场x30.6586x104.0647";
		c.pause().resume();
		waitMain(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fullScreenTogglesSavesAndCloses() throws Exception {
		// These bytes are served for the big picture's path, so the full-screen view has something
		// to load.
		server.files.put("/files/big.jpg", new byte[] { 1, 2 });
		Intent i = new Intent(app(), ActPhotoViewMax.class).putExtra("path", "http://photos.example/files/big.jpg");
		ActPhotoViewMax act = Robolectric.buildActivity(ActPhotoViewMax.class, i).setup().get();
		settle();
		View save = act.findViewById(R.id.btnImgSave);
		act.findViewById(R.id.imageViewPhoto).performClick();
		// Each tap on the picture flips the save button, so a second tap hides it again.
		assertEquals(View.VISIBLE, save.getVisibility());
		act.findViewById(R.id.imageViewPhoto).performClick();
		assertEquals(View.GONE, save.getVisibility());
		save.performClick();
		assertEquals("已保存到您的相册中", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.btnImgClose).performClick();
		assertTrue(act.isFinishing());
	}
}
