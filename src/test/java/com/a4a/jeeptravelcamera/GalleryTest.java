package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.view.PullToRefreshView;
import com.a4a.lib.WebExplore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gallery's pages, areas, tags, links, photos and the update check. */
public class GalleryTest extends BackendTestCase {

	private void photos(int n, String province, String tag) {
		for (int i = 0; i < n; i++) {
			// Each photo comes from its own new user.
			server.addPhoto(server.addUser("作者" + i, "1", "QZone").sid, tag, "作品" + i, province, "城市", new byte[] { 1 });
		}
	}

	private ActivityController<UltimateMain1> open(Intent i) throws Exception {
		ActivityController<UltimateMain1> c = Robolectric.buildActivity(UltimateMain1.class, i).setup();
		return c;
	}

	private GridView grid(UltimateMain1 act) {
		return (GridView) act.findViewById(R.id.gridview);
	}

	/** drags the view by dy pixels, as a finger does */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// Two moves, half way then full, so the drag passes the slop before the last step.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	@Test
	public void pagesAreasAndPhotoOpen() throws Exception {
		photos(20, "四川省", "十年Jeep");
		photos(2, "西藏自治区", "十年Jeep");
		server.addAreaLink("目的地", "app:winDest");
		UltimateMain1 act = open(new Intent()).get();
		// The first page shows 18 of the 22 photos.
		waitMain(() -> grid(act).getCount() == 18);
		assertEquals(server.contestTag, app().getConfig().getTag());
		assertEquals(server.shareText, app().getConfig().getWeibo());

		// A 400 px pull up loads the next page through the footer.
		drag(act.findViewById(R.id.main_pull_refresh_view), -400);
		waitMain(() -> grid(act).getCount() == 22);
		drag(act.findViewById(R.id.main_pull_refresh_view), -400);
		// A further pull finds nothing more: a toast shows and the count stays.
		waitMain(() -> "没有相片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, grid(act).getCount());

		ListView menu = (ListView) act.findViewById(R.id.mlist);
		// Three rows; row 1 is the second province and row 2 the "目的地" link.
		assertEquals(3, menu.getAdapter().getCount());
		View row = menu.getAdapter().getView(1, null, menu);
		assertEquals("西藏自治区", row.getTag());
		menu.performItemClick(row, 1, 1);
		// Advances 400 ms so delayed work after the menu click runs.
		idleFor(400);
		waitMain(() -> grid(act).getCount() == 2);
		assertEquals("西藏自治区", ((TextView) act.findViewById(R.id.lblTitle)).getText().toString());

		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		idleFor(400);
		assertEquals(ActDest.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		grid(act).performItemClick(null, 1, 1);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(ActPhotoView.class.getName(), view.getComponent().getClassName());
		// The photo view gets the clicked position and the photos of the current list.
		assertEquals(1, view.getIntExtra("id", -1));
		assertEquals(2, ((List<?>) view.getSerializableExtra("data")).size());
		assertEquals("西藏自治区 城市", ((Photo) ((List<?>) view.getSerializableExtra("data")).get(1)).getAddress());

		WebView banner = (WebView) act.findViewById(R.id.webViewBanner);
		// The banner's app:gotoPage: link carries an encoded URL, passed on decoded as the "url"
		// extra.
		banner.getWebViewClient().shouldOverrideUrlLoading(banner, "app:gotoPage:" + WebExplore.urlEncode("http://banner.example/a.html"));
		assertEquals("http://banner.example/a.html", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void tagListsThatTagWithBack() throws Exception {
		photos(3, "四川省", "雪山");
		photos(2, "四川省", "草原");
		// A tag extra lists only that tag's photos and turns the menu button into a back button.
		UltimateMain1 act = open(new Intent().putExtra("tag", "草原")).get();
		waitMain(() -> grid(act).getCount() == 2);
		assertEquals("返回", ((TextView) act.findViewById(R.id.lblBtnMenu)).getText().toString());
		act.findViewById(R.id.imgBtnMenu).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void headerPullRefreshes() throws Exception {
		UltimateMain1 act = open(new Intent()).get();
		PullToRefreshView pull = (PullToRefreshView) act.findViewById(R.id.main_pull_refresh_view);
		final boolean[] called = new boolean[1];
		pull.setOnHeaderRefreshListener(v -> called[0] = true);
		// The listener is checked right after the drag, so it must be called synchronously.
		drag(pull, 400);
		assertTrue(called[0]);
	}

	@Test
	public void newerVersionIsOfferedAndInstalled() throws Exception {
		// The server offers version 2.
		server.setUpdate(2, "2.0", "APK".getBytes());
		UltimateMain1 act = open(new Intent()).get();
		waitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitMain(() -> {
			Intent i = shadowOf(act).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, holding the served bytes.
		assertEquals("APK", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		UltimateMain1 act = open(new Intent()).get();
		waitMain(() -> grid(act).getAdapter() != null);
		// Gives the update check time to run, so a late dialog would show up here.
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(d);
	}
}
