package com.brivavia.cnwvendor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivavia.cnwvendor.entities.Globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cnwstub.StubServer;

/**
 * Runs the replacement server from stubs/ for the tests on an ephemeral loopback port, anew with its
 * data file's state for each test, and points the app's settings at it before the app reads them.
 */
class Stub {
	static final String DANA = "6f1c0d2e-3a4b-4c5d-8e9f-a0b1c2d3e4f5";
	static StubServer server;
	static int port;

	static void start() throws Exception {
		stop();
		server = new StubServer(port, "stubs/data.json");
		port = server.port();
		System.setProperty("cnw.server", "http://127.0.0.1:" + port + "/android-1.0/services");
		System.setProperty("cnw.path", "http://127.0.0.1:" + port + "/");
		Globals.userGUID = null;
		Globals.pickupShipments = null;
		Globals.deliveryShipments = null;
		Globals.shipment = null;
	}

	/** Logs the courier in as a saved user and launches the app, which loads the lists. */
	static void launchLoggedIn() throws Exception {
		Globals.setPreferencesValue(RuntimeEnvironment.getApplication(), "userGUID", DANA);
		Globals.setPreferencesValue(RuntimeEnvironment.getApplication(), "driverName", "Dana Cohen");
		SplashVendorActivity splash = Robolectric.buildActivity(SplashVendorActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds, as the app's background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}
}
