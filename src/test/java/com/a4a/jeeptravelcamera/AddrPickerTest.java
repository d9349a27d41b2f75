package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The address picker sends the search to the map page and takes the page's point back. */
public class AddrPickerTest extends BackendTestCase {

	private ActPhotoUploadAddr open() {
		// The start point is 30.0, 104.0, passed as strings.
		Intent i = new Intent(app(), ActPhotoUploadAddr.class).putExtra("gpsLat", "30.0").putExtra("gpsLong", "104.0")
				.putExtra("addr", "成都");
		return Robolectric.buildActivity(ActPhotoUploadAddr.class, i).setup().get();
	}

	@Test
	public void searchIsEscapedAndChosenPointCloses() {
		ActPhotoUploadAddr act = open();
		WebView web = (WebView) act.findViewById(R.id.webViewMap);
		// The map page gets the start point as latitude "x" longitude.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&gps=30.0x104.0"));
		((EditText) act.findViewById(R.id.txtWeiBoText)).setText("It's a \\ road");
		act.findViewById(R.id.btnSearch).performClick();
		// The quote and the backslash are escaped so the text stays one JavaScript string literal.
		assertEquals("javascript:doSearch('It\\'s a \\\\ road')", shadowOf(web).getLastLoadedUrl());

		// The page reports the chosen point through an app: URL; true means the WebView does not
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:setGps:30.5,104.1"));
		idleFor(10);
		// The result is stored as search text, latitude and longitude joined by "x".
		assertEquals("It's a \\ roadx30.5x104.1", app().temp);
		assertTrue(act.isFinishing());
	}

	@Test
	public void theStartPointStays() {
		ActPhotoUploadAddr act = open();
		WebView web = (WebView) act.findViewById(R.id.webViewMap);
		// A point equal to the start point is refused with a toast, and the picker stays open.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:setGps:30.0,104.0");
		idleFor(10);
		assertEquals("请先移动地图查找位置", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}
}
