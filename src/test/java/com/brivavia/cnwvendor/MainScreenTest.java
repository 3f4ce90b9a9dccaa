/*
 * Drives the tabbed main screen after a logged-in launch. The action bar tabs and the view pager
 * stay in step, and the two shipment lists render the stub's orders with row colours by status.
 * The refresh menu reloads the global lists or toasts a timeout, logout asks before clearing the
 * saved user, and the track tab looks up an order number. Each test starts the stub, launches
 * logged in, then builds a fresh BarVendorActivity through a controller kept so a test can
 * recreate it.
 */
package com.brivavia.cnwvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.fragments.ShipmentsFragment;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the shipment lists, refresh, logout and track. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept beside the activity so a test can call recreate() and then reach the new instance
	 * through get().
	 */
	ActivityController<BarVendorActivity> controller;
	BarVendorActivity bar;

	@Before
	public void openMainScreen() throws Exception {
		Stub.start();
		Stub.launchLoggedIn();
		controller = Robolectric.buildActivity(BarVendorActivity.class).setup();
		bar = controller.get();
	}

	@Test
	public void tabsMoveThePagerAndSwipesSelectTheTab() {
		ActionBar actionBar = bar.getSupportActionBar();
		// Tab 0 holds pickups, tab 1 active deliveries and tab 2 track; the title mirrors the
		// selected page.
		assertEquals(3, actionBar.getTabCount());
		actionBar.selectTab(actionBar.getTabAt(2));
		// Tab and page changes can run through queued main-thread work, so the looper is idled
		// before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, bar.pager.getCurrentItem());
		assertEquals("Track", bar.titleView.getText().toString());
		// The reverse direction: moving the pager must select the matching tab and title.
		bar.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		assertEquals("Active Delivery", bar.titleView.getText().toString());
	}

	@Test
	public void listsShowTheShipmentsAndATapOpensOne() {
		assertEquals(1, list(0).getAdapter().getCount());
		ListView deliveries = list(1);
		assertEquals(4, deliveries.getAdapter().getCount());
		// Row 2 of the delivery list is 1004, the delivered order, which shows its POD stamp on a
		// Gray2 background, while row 0, an open delivery, stays white1.
		View done = deliveries.getAdapter().getView(2, null, deliveries);
		assertEquals("1004 - POD 12-12-26 13:45", ((TextView) done.findViewById(R.id.shipmentitemlabel)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.Gray2), background(done));
		assertEquals(app.getResources().getColor(R.color.white1), background(deliveries.getAdapter().getView(0, null, deliveries)));

		// Tapping row 0 opens the shipment screen with that row's GUID, s-1002.
		shadowOf(deliveries).performItemClick(0);
		Intent opened = shadowOf(bar).getNextStartedActivity();
		assertEquals(ShipmentVendorActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("s-1002", opened.getStringExtra("shipmentGUID"));
	}

	@Test
	public void refreshReloadsTheListsOrToastsTheFailure() throws Exception {
		// Emptying the pickup list first means both waits pass only once refresh has refilled the
		// global list and then the tab's adapter.
		Globals.pickupShipments = new ArrayList<Shipment>();
		shadowOf(bar).clickMenuItem(R.id.action_refresh);
		Stub.waitFor(() -> Globals.pickupShipments.size() == 1);
		Stub.waitFor(() -> list(0).getAdapter().getCount() == 1);

		// With the stub stopped, the same menu item reports the timeout in a toast instead.
		Stub.stop();
		shadowOf(bar).clickMenuItem(R.id.action_refresh);
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Failed : Timeout.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutForgetsTheUserOnlyOnYes() {
		// No on the first dialog must leave the saved GUID untouched.
		shadowOf(bar).clickMenuItem(R.id.action_menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Stub.DANA, Globals.getPreferencesValue(app, "userGUID"));

		shadowOf(bar).clickMenuItem(R.id.action_menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any main-thread work queued by the Yes handler before the preferences and
		// finishing state are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Globals.getPreferencesValue(app, "userGUID"));
		assertNull(Globals.getPreferencesValue(app, "driverName"));
		assertTrue(bar.isFinishing());
	}

	@Test
	public void trackOpensAKnownShipmentAndToastsAnUnknownOne() throws Exception {
		bar.getSupportActionBar().selectTab(bar.getSupportActionBar().getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		// The track fragment's view is reached through the pager adapter after selecting tab 2, so
		// its views exist.
		View track = bar.TabAdapter.getFragment(2).getView();
		EditText number = (EditText) track.findViewById(R.id.tracknumber);

		// A blank number starts no lookup: even after idling, no toast has appeared.
		number.setText("  ");
		track.findViewById(R.id.btnTrack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		number.setText("9999");
		track.findViewById(R.id.btnTrack).performClick();
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No results found", ShadowToast.getTextOfLatestToast());

		// A known number makes the main screen open the shipment screen for s-1002 and store the
		// found shipment in Globals.shipment.
		number.setText("1002");
		track.findViewById(R.id.btnTrack).performClick();
		Stub.waitFor(() -> shadowOf(bar).peekNextStartedActivity() != null);
		assertEquals("s-1002", shadowOf(bar).getNextStartedActivity().getStringExtra("shipmentGUID"));
		assertEquals("1002", Globals.shipment.orderNumber);

		// The phone turns while a lookup runs: its reply reaches the old, detached tab and is dropped.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool's completed count taken before the click lets the wait below see this lookup's
		// background task finish, since nothing visible would signal it.
		long done = pool.getCompletedTaskCount();
		number.setText("1003");
		track.findViewById(R.id.btnTrack).performClick();
		// recreate() destroys the screen and builds a new one while the lookup is still running,
		// as a rotation does.
		controller.recreate();
		Stub.waitFor(() -> pool.getCompletedTaskCount() > done);
		shadowOf(Looper.getMainLooper()).idle();
		// The new screen started nothing, so the reply opened no shipment.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	private ListView list(int tab) {
		return ((ShipmentsFragment) bar.TabAdapter.getFragment(tab)).getListView();
	}

	/**
	 * Reads the row panel's background as a ColorDrawable, so rows are compared by plain colour
	 * value.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.shipmentitempanel).getBackground()).getColor();
	}
}
