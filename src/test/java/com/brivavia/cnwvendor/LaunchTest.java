/*
 * Checks the cold start with no saved user. It resolves the launcher intent from the package
 * manager and builds whatever activity that intent names. It then follows the first activity that
 * one starts, and asserts that it is the login screen with its four inputs shown. The visible app
 * views of the reached screen are printed first, so a failing run shows what was on screen.
 */
package com.brivavia.cnwvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the phone does, from the manifest's launcher, and reports the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherWithNoSavedUserOpensTheLogin() throws Exception {
		Stub.start();
		// Going through the package manager means the test follows whichever activity the manifest
		// marks as launcher, not a hard-coded class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brivavia.cnwvendor");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// With no saved user the splash has already recorded its next start once setup() returns,
		// so no wait is needed here.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity reached = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Launched " + splash.getClass().getSimpleName() + ", reached " + reached.getClass().getSimpleName() + ":");
		report(reached.getWindow().getDecorView(), "  ");

		assertEquals(LoginVendorActivity.class, reached.getClass());
		for (int id : new int[] { R.id.driverName, R.id.username, R.id.password, R.id.btnSend }) {
			assertTrue(reached.findViewById(id).isShown());
		}
	}

	private static void report(View v, String indent) {
		if (!v.isShown()) return;
		// A view with no ID has -1 and fails the first test. The top byte 0x7f is the package byte
		// Android gives an app's own resources, so framework containers such as the decor's frames
		// are skipped.
		if (v.getId() > 0 && v.getId() >>> 24 == 0x7f) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId()) + text);
		}
		if (v instanceof ViewGroup) {
			// Children get the same indent, so the printout is a flat list. Hidden subtrees are
			// cut off by the isShown check at the top.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) report(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
