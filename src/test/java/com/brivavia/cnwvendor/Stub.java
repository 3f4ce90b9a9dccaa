package com.brivavia.cnwvendor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.PostEntity;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.server.CNWServerImpl;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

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
		shadowOf(splash).getNextStartedActivityForResult();
	}

	/** Opens a shipment's screen as a list row or Track does. */
	static ShipmentVendorActivity open(String shipmentGUID) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShipmentVendorActivity.class).putExtra("shipmentGUID", shipmentGUID);
		return Robolectric.buildActivity(ShipmentVendorActivity.class, in).setup().get();
	}

	/** The shipment as the server has it now. */
	static Shipment fetch(String orderNumber) {
		return ((ServerResponse) CNWServerImpl.getResponse(new TaskParam("/shipment/" + DANA + "/" + orderNumber, ServerResponse.class, null))).shipment;
	}

	/** Posts a status as another device of the courier would. */
	static void postElsewhere(String shipmentGUID, int postType) {
		PostEntity pe = new PostEntity();
		pe.shipmentGUID = shipmentGUID;
		pe.userGUID = DANA;
		pe.postType = postType;
		TaskParam tp = new TaskParam("/setstatus", ServerResponse.class, null);
		tp.postEntity = pe;
		tp.httpMethodType = 2;
		CNWServerImpl.getResponse(tp);
	}

	/** Every text shown under the view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Picks 5 December 2026 in the date picker, then 14:30 in the time picker, as the date row's button opens them. */
	static void pickDateAndTime(FragmentManager fragments) {
		pickDateAndTime(fragments, true);
	}

	/** Picks 5 December 2026, then 14:30 or, without setTime, the time that the picker offers. */
	static void pickDateAndTime(FragmentManager fragments, boolean setTime) {
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) fragments.findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(2026, 11, 5);
		date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) fragments.findFragmentByTag("timepicker");
		if (setTime) ((RadialPickerLayout) time.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(14, 30);
		time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets a default time zone where it is now 18:xx, past noon, so the hour of the day is not the 12-hour one; answers the zone it replaced. */
	static TimeZone evening() {
		TimeZone zone = TimeZone.getDefault();
		int offset = 18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		return zone;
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
