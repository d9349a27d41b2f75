/*
 * Drives the route map over photos that the test MediaProvider serves. Page one lists only
 * geotagged photos, page two orders the picks into a route, and the share screen turns the gps
 * string into a distance. The share screen also gets a rank from the server's trip list and saves
 * a screenshot. Photo file times are set a day apart, so the order of points and the day counts
 * are fixed.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The route map of geotagged photos and its share page. */
public class MapLineTest extends BackendTestCase {
	/**
	 * One day in milliseconds, used to space photo timestamps.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * The file time set here becomes the photo's datetaken, because MediaProvider.add reads it
	 * from the file.
	 */
	private void picture(MediaProvider media, String name, String lat, String lng, long time) throws Exception {
		File f = new File(app().getCacheDir(), name);
		f.createNewFile();
		f.setLastModified(time);
		media.add(f.getPath(), lat, lng);
	}

	private View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void selectPageTwoRemoveAndGenerate() throws Exception {
		MediaProvider media = MediaProvider.register();
		long now = 1_700_000_000_000L;
		// b.jpg has no coordinates, so page one shows only the other three photos.
		picture(media, "a.jpg", "30.66", "104.06", now - 3 * DAY);
		picture(media, "b.jpg", null, null, now - 2 * DAY);
		picture(media, "c.jpg", "29.65", "91.17", now - DAY);
		picture(media, "d.jpg", "39.90", "116.39", now);
		ActMyMapLine act = Robolectric.buildActivity(ActMyMapLine.class).setup().get();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the tip is remembered: the second launch at the end of this test shows no new
		// dialog.
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(10);

		GridView grid = (GridView) act.findViewById(R.id.gridview);
		assertEquals(3, grid.getCount());
		act.findViewById(R.id.lblOk).performClick();
		// Confirming with nothing selected only shows a toast and stays on page one.
		assertEquals("至少选择一张图片", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 3; i++) {
			grid.performItemClick(cell(grid, i), i, i);
		}
		assertEquals("选好了(3)", ((TextView) act.findViewById(R.id.lblEndSel)).getText().toString());
		act.findViewById(R.id.lblEndSel).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.pageTwo).getVisibility());
		GridView two = (GridView) act.findViewById(R.id.gridviewTwo);
		assertEquals(4, two.getCount());
		two.performItemClick(cell(two, 1), 1, 1);
		assertEquals("生成线路图(2)", ((TextView) act.findViewById(R.id.lblOk)).getText().toString());

		act.findViewById(R.id.lblOk).performClick();
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ActMyMapLineShare.class.getName(), share.getComponent().getClassName());
		// Each point is written as longitude,latitude followed by ';'. dayCount 3 is the span from
		// a.jpg at now minus 3 days to d.jpg at now.
		assertEquals("116.39,39.90;104.06,30.66;", share.getStringExtra("gps"));
		assertEquals("2", share.getStringExtra("selCount"));
		assertEquals("3", share.getStringExtra("dayCount"));
		// Deleting the first cell of page two brings the route count back down from 2 to 1.
		cell(two, 0).findViewById(R.id.imageDel).performClick();
		assertEquals("生成线路图(1)", ((TextView) act.findViewById(R.id.lblOk)).getText().toString());

		act.findViewById(R.id.btnPrev).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.pageOne).getVisibility());

		Robolectric.buildActivity(ActMyMapLine.class).setup();
		assertEquals(tip, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareShowsDistanceRankRouteAndScreenshot() throws Exception {
		// The trip list holds 100 and 5000 km. A 1,521 km route beats one of the two trips, which
		// gives 50%, and the route is then appended as the third entry.
		server.tripsKm.add(100);
		server.tripsKm.add(5000);
		Intent i = new Intent(app(), ActMyMapLineShare.class).putExtra("gps", "116.3975,39.9087;104.0431,30.6415;")
				.putExtra("selCount", "2").putExtra("desCount", "2").putExtra("dayCount", "3");
		ActMyMapLineShare act = Robolectric.buildActivity(ActMyMapLineShare.class, i).setup().get();
		// The distance between the two points, about 1,521 km, is shown with a thousands
		// separator.
		assertEquals("1,521", ((TextView) act.findViewById(R.id.lblTitle11)).getText().toString());
		assertEquals("3", ((TextView) act.findViewById(R.id.txtTime)).getText().toString());
		TextView pk = (TextView) act.findViewById(R.id.txtPk);
		waitMain(() -> "50%".equals(pk.getText().toString()));
		assertEquals(Integer.valueOf(1521), server.tripsKm.get(2));

		WebView web = (WebView) act.findViewById(R.id.webViewMap);
		// The map page asks for the route by loading app:getGps, and the client answers by running
		// setGps with the gps extra.
		web.getWebViewClient().shouldOverrideUrlLoading(web, "app:getGps");
		assertEquals("javascript:setGps('116.3975,39.9087;104.0431,30.6415;')", shadowOf(web).getLastLoadedUrl());

		act.findViewById(R.id.btnShare).performClick();
		idleFor(100);
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ActPhotoShare.class.getName(), share.getComponent().getClassName());
		File shot = new File(share.getStringExtra("pic"));
		assertTrue(shot.exists());
		// The screenshot is written into the app's own photo folder and passed on as the pic
		// extra.
		assertEquals(app().getMyFolderPath(), shot.getParent());
	}

	@Test
	public void oneStopRouteAndServerErrorFallback() throws Exception {
		// With the server stopped, a one-point route shows 0 km and the rank shows --; finally
		// restarts the server so that later tests have a backend.
		server.stop();
		try {
			Intent i = new Intent(app(), ActMyMapLineShare.class).putExtra("gps", "104.0431,30.6415;")
					.putExtra("selCount", "1").putExtra("desCount", "1").putExtra("dayCount", "1");
			ActMyMapLineShare act = Robolectric.buildActivity(ActMyMapLineShare.class, i).setup().get();
			assertEquals("0", ((TextView) act.findViewById(R.id.lblTitle11)).getText().toString());
			TextView pk = (TextView) act.findViewById(R.id.txtPk);
			waitMain(() -> "--".equals(pk.getText().toString()));
		} finally {
			server = BackendServer.start();
		}
	}
}
