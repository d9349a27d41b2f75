package com.a4a.jeeptravelcamera;

import static org.junit.Assert.fail;

import android.app.Application;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Starts the backend stand-in for each test and helps to wait for background threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server, stopped again after it.
		server = BackendServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected AppConfig app() {
		Application a = RuntimeEnvironment.getApplication();
		// The test application must be AppConfig for this cast to work.
		return (AppConfig) a;
	}

	/** runs the main looper until the condition holds, letting background threads work */
	protected void waitMain(BooleanSupplier done) throws InterruptedException {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs what background threads have posted before checking again.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** gives background threads time, then runs what they posted */
	protected void settle() throws InterruptedException {
		// About half a second in all: 25 rounds of 20 ms.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	protected void idleFor(long ms) {
		// Advances the main looper clock by ms, running delayed tasks that fall due.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
