/*
 * Exercises the splash and login screens against the stub started before each test. A saved user
 * GUID sends the splash to the main screen after loading the pickup and delivery lists, while an
 * unknown GUID lands on login with an expiry message. The login form either saves the user and
 * driver and moves on, or shows a validation or server error in its error line. Server replies
 * arrive asynchronously, so every check that depends on one polls with Stub.waitFor before
 * asserting.
 */
package com.brivavia.cnwvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch with and without a saved user, and the login screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		Stub.start();
	}

	@Test
	public void launchWithSavedUserLoadsListsAndOpensMainScreen() throws Exception {
		// Seeding the preference before launch() is what sends the splash down the saved-user
		// path.
		Globals.setPreferencesValue(app, "userGUID", Stub.DANA);
		assertEquals(BarVendorActivity.class.getName(), launch().getComponent().getClassName());
		// Comparing lists of order numbers fixes both which orders land in each list and their
		// order.
		assertEquals(Arrays.asList("1001"), numbers(Globals.pickupShipments));
		assertEquals(Arrays.asList("1002", "1003", "1004", "1005"), numbers(Globals.deliveryShipments));
	}

	@Test
	public void launchWithUnknownSavedUserAsksForNewPassword() throws Exception {
		Globals.setPreferencesValue(app, "userGUID", "no-such-user");
		// The login screen is built from the very intent the splash started, so anything the
		// splash passed along reaches it.
		LoginVendorActivity login = Robolectric.buildActivity(LoginVendorActivity.class, launch()).setup().get();
		assertEquals("Password expired. Please, change!", error(login));
	}

	@Test
	public void loginSavesUserAndDriverAndOpensMainScreen() throws Exception {
		LoginVendorActivity login = login("Dana Cohen", "dana", "dana-pass");
		// peek leaves the recorded intent in place for the get on the next line, which consumes
		// it.
		Stub.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(BarVendorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Stub.DANA, Globals.getPreferencesValue(app, "userGUID"));
		assertEquals("Dana Cohen", Globals.getPreferencesValue(app, "driverName"));
	}

	@Test
	public void loginErrorsAreShown() throws Exception {
		// The blank driver name and the empty username are reported by the click itself, since
		// they are read straight after it without waiting.
		assertEquals("Must enter driver's name", error(login(" ", "dana", "dana-pass")));
		assertEquals("Must enter a username/password", error(login("Dana", "", "dana-pass")));
		// Wrong password and unknown user come back from the server, so the error line stays empty
		// until the reply lands; waiting for non-empty text avoids reading too early.
		LoginVendorActivity wrong = login("Dana", "dana", "nope");
		Stub.waitFor(() -> error(wrong).length() > 0);
		assertEquals("Wrong password for dana", error(wrong));
		LoginVendorActivity unknown = login("Dana", "nobody", "x");
		Stub.waitFor(() -> error(unknown).length() > 0);
		assertEquals("User not found", error(unknown));
		// No failed attempt saved a user GUID, and the unknown-user attempt started no screen.
		assertNull(Globals.getPreferencesValue(app, "userGUID"));
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}

	/**
	 * Builds the splash with no intent and waits until it records its next start; the returned
	 * intent is consumed from the shadow's queue, and which screen it names depends on the saved
	 * userGUID.
	 */
	private Intent launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashVendorActivity.class).setup().get();
		Stub.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Builds a fresh login screen on each call, fills its three fields and presses send; the
	 * caller does any waiting on the outcome.
	 */
	private static LoginVendorActivity login(String driver, String user, String password) {
		LoginVendorActivity login = Robolectric.buildActivity(LoginVendorActivity.class).setup().get();
		((EditText) login.findViewById(R.id.driverName)).setText(driver);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btnSend).performClick();
		return login;
	}

	private static String error(Activity activity) {
		return ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString();
	}

	/**
	 * Package-private so other tests in the package can compare shipment lists by order number.
	 */
	static List<String> numbers(List<Shipment> shipments) {
		List<String> numbers = new ArrayList<String>();
		for (Shipment sh : shipments) numbers.add(sh.orderNumber);
		return numbers;
	}
}
