/*
 * Drives the in-app browser on a shadow WebView. The url extra is loaded, Prev and Refresh reach
 * goBack and reload, app:pic: and app:tag: links open the photo viewer and the tag screen, and
 * Share goes through OnekeyShare. Other tests cover no network, an empty url and a page that does
 * not finish within 15 seconds.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.a4a.jeeptravelcamera.dao.Photo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The in-app browser, its buttons, its app: links, sharing and its error states. */
public class WebBrowserTest extends BackendTestCase {
	private static final String PAGE = "http://banner.example/app/page.html";

	private ActWebBrowser open(String url) {
		return Robolectric.buildActivity(ActWebBrowser.class, new Intent(app(), ActWebBrowser.class).putExtra("url", url)).setup().get();
	}

	@Test
	public void loadsNavigatesOpensLinksAndShares() throws Exception {
		// The photo must exist before the app:pic: link, which looks it up on the server by id.
		addPhoto();
		ActWebBrowser act = open(PAGE);
		WebView web = (WebView) act.findViewById(R.id.webView);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// canGoBack is set true so Prev has history; each button is clicked once, giving one
		// goBack and one reload.
		shadowOf(web).setCanGoBack(true);
		act.findViewById(R.id.btnPrev).performClick();
		act.findViewById(R.id.btnNext).performClick();
		act.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// An app:pic:<id> link opens the viewer with a one-item list made from the server's photo,
		// whose text is 瀑布.
		web.getWebViewClient().shouldOverrideUrlLoading(web, "app:pic:" + server.photos.get(0).id);
		waitMain(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(ActPhotoView.class.getName(), view.getComponent().getClassName());
		List<?> data = (List<?>) view.getSerializableExtra("data");
		assertEquals(1, data.size());
		assertEquals("瀑布", ((Photo) data.get(0)).getWeibo());

		// The tag after app:tag: is percent-encoded, and the screen gets it decoded, as asserted
		// below.
		web.getWebViewClient().shouldOverrideUrlLoading(web, "app:tag:%E9%9B%AA%E5%B1%B1");
		Intent tag = shadowOf(act).getNextStartedActivity();
		assertEquals(UltimateMain1.class.getName(), tag.getComponent().getClassName());
		assertEquals("雪山", tag.getStringExtra("tag"));

		act.findViewById(R.id.btnShare).performClick();
		Platform.ShareParams weibo = ShareSDK.getPlatform(act, "SinaWeibo").getLastShareParams();
		// Sina Weibo text starts with the contest hashtag and ends with a space and the page url,
		// WechatMoments gets the url itself, and QZone has no params, so nothing was shared to it.
		assertTrue(weibo.get("text").toString().startsWith("#2014Acme极致摄影大赛#"));
		assertTrue(weibo.get("text").toString().endsWith(" " + PAGE));
		assertEquals(PAGE, ShareSDK.getPlatform(act, "WechatMoments").getLastShareParams().get("url"));
		assertEquals(null, ShareSDK.getPlatform(act, "QZone").getLastShareParams());
	}

	private void addPhoto() {
		server.addPhoto(server.addUser("甲", "1", "QZone").sid, "雪山", "瀑布", "四川", "成都", new byte[] { 1 });
	}

	@Test
	public void offlineShowsNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the message shows net_no_have and nothing is loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActWebBrowser act = open(PAGE);
		assertEquals(act.getString(R.string.net_no_have), ((TextView) act.findViewById(R.id.lblMessage)).getText().toString());
		assertEquals(null, shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void emptyUrlShowsNothing() {
		// An empty url hides the loading layout and loads nothing.
		ActWebBrowser act = open("");
		assertEquals(View.GONE, act.findViewById(R.id.linearLayoutLoading).getVisibility());
		assertEquals(null, shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void pageNotFinishedIn15sShowsNetErrUntilReloaded() throws Exception {
		ActWebBrowser act = open(PAGE);
		WebView web = (WebView) act.findViewById(R.id.webView);
		// This page starts and never finishes, so its 15-second timeout fires.
		web.getWebViewClient().onPageStarted(web, PAGE, null);
		ActWebBrowser redirected = open(PAGE);
		WebView web2 = (WebView) redirected.findViewById(R.id.webView);
		// The second browser starts, is redirected, and finishes on the target url, which must
		// keep net_err from showing there.
		web2.getWebViewClient().onPageStarted(web2, PAGE, null);
		web2.getWebViewClient().onPageStarted(web2, PAGE + "?to=2", null);
		web2.getWebViewClient().onPageFinished(web2, PAGE + "?to=2");
		// This is real wall-clock time, 300 ms past the 15 s limit.
		Thread.sleep(15300);
		waitMain(() -> act.getString(R.string.net_err).equals(((TextView) act.findViewById(R.id.lblMessage)).getText().toString()));
		assertEquals(View.GONE, web.getVisibility());
		settle();
		assertEquals(act.getString(R.string.loading), ((TextView) redirected.findViewById(R.id.lblMessage)).getText().toString());

		// Refresh and a new start show the WebView again.
		act.findViewById(R.id.btnRefresh).performClick();
		web.getWebViewClient().onPageStarted(web, PAGE, null);
		assertEquals(View.VISIBLE, web.getVisibility());
		web.getWebViewClient().onPageFinished(web, PAGE);
	}
}
