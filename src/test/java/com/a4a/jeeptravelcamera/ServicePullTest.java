/*
 * Checks the pull service, which asks the test backend for messages queued for this device and
 * turns them into notifications. pull starts it with the intent startAction sends. The tests check
 * where a notification leads, repeats of a message id, the offline case and stopping.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Server notifications from check.php. */
public class ServicePullTest extends BackendTestCase {

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Removes every notification, so the next count starts from zero.
	 */
	private void clear() {
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** starts the service the way ServicePull.startAction does and lets its thread ask the server */
	private ServicePull pull() throws Exception {
		ServicePull.startAction(app());
		Intent start = shadowOf(app()).getNextStartedService();
		// create and onStartCommand with start id 1 run the service as the system would, before
		// notifications are counted.
		ServicePull s = Robolectric.buildService(ServicePull.class, start).create().startCommand(0, 1).get();
		settle();
		return s;
	}

	/**
	 * Messages are queued under this device id as text.
	 */
	private String device() {
		return String.valueOf(app().cfgDeviceId);
	}

	@Test
	public void newMessageNotifiesOnceAndOpensTheList() throws Exception {
		server.queueMessage(device(), 7, "msg", "新活动", "快来参加");
		pull();
		waitMain(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("新活动", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MainActivity.PAGE_LIST, open.getIntExtra("toPage", -1));

		clear();
		// Id 7 again after clearing posts nothing, so an id already shown is not shown twice.
		server.queueMessage(device(), 7, "msg", "新活动", "快来参加");
		pull();
		assertEquals(0, notifications().size());

		// An update message has the app name as ticker and opens the index page, not the list.
		server.queueMessage(device(), 8, "update", "0", "有新版本");
		pull();
		waitMain(() -> notifications().size() == 1);
		assertEquals(app().getString(R.string.app_name), notifications().get(0).tickerText.toString());
		assertEquals(MainActivity.PAGE_INDEX, shadowOf(notifications().get(0).contentIntent).getSavedIntent().getIntExtra("toPage", -1));
	}

	@Test
	public void noMessageNoNetworkAndStop() throws Exception {
		pull();
		assertEquals(0, notifications().size());

		server.queueMessage(device(), 9, "msg", "t", "m");
		// With no active network, queued message 9 gives no notification.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ServicePull s = pull();
		assertEquals(0, notifications().size());

		ServicePull.stopAction(app());
		// stopAction sends another start intent, and handing it to the running service with start
		// id 2 clears isAvailable.
		s.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
		assertFalse(ServicePull.isAvailable);
	}
}
