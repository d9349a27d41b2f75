/*
 * Checks the launcher. A simulated GPS fix becomes a "province city" label and the app's map
 * point, and a second later the camera screen is started. A fix with unusable coordinates must
 * leave the label alone.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows act_main, resolves a location fix to "province city", then opens the camera. */
public class StartTest extends BackendTestCase {

	private MainActivity start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		return c.get();
	}

	/**
	 * simulateLocation hands the fix to listeners registered with the LocationManager; the time is
	 * set to now so the fix is current.
	 */
	private void fix(MainActivity act, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void locationShowsProvinceCityThenCameraOpens() throws Exception {
		MainActivity act = start();
		fix(act, 30.66, 104.06);
		waitMain(() -> ((TextView) act.findViewById(R.id.lblLocation)).getText().length() > 0);
		assertEquals("四川省 成都市", ((TextView) act.findViewById(R.id.lblLocation)).getText().toString());
		assertEquals(30.66, app().getGpsMapPoint().getLatitude(), 1e-6);

		// The camera opens on a one-second delay, so that much looper time is run before checking.
		idleFor(1000);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActCamera.class.getName(), next.getComponent().getClassName());
		System.out.println("MainActivity (act_main) lblLocation: " + ((TextView) act.findViewById(R.id.lblLocation)).getText()
				+ "; after 1 s it opens " + next.getComponent().getShortClassName());
	}

	@Test
	public void unreadableAnswerLeavesLocationAsItWas() throws Exception {
		MainActivity act = start();
		TextView tv = (TextView) act.findViewById(R.id.lblLocation);
		tv.setText("原来");
		// NaN coordinates resolve to no address, so the text set just before must survive.
		fix(act, Double.NaN, Double.NaN);
		settle();
		assertEquals("原来", tv.getText().toString());
	}
}
