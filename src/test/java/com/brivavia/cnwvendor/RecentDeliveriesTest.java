/*
 * Opens the recent deliveries screen as a logged-in courier. Once its list is filled from the
 * service, it must hold the single delivered order 1004 with its POD line and address, and tapping
 * that row opens the shipment screen for s-1004.
 */
package com.brivavia.cnwvendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent deliveries screen, from the XML service. */
@RunWith(RobolectricTestRunner.class)
public class RecentDeliveriesTest {

	@Test
	public void listsTheCouriersRecentDeliveriesAndATapOpensOne() throws Exception {
		Stub.start();
		Stub.launchLoggedIn();
		ShipmentsVendorActivity recent = Robolectric.buildActivity(ShipmentsVendorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShipmentsVendorActivity.class)).setup().get();
		ListView list = recent.getListView();
		// The test waits for an adapter to appear to know the reply has been applied.
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Stub.texts collects the row's texts in view order, so one string comparison fixes both
		// content and order.
		assertEquals("[1004 - POD 12-12-26 13:45, 5 Rothschild Blvd, Tel Aviv]",
				Stub.texts(list.getAdapter().getView(0, null, list)).toString());

		// Tapping the only row opens the shipment screen with that order's GUID.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(recent).getNextStartedActivity();
		assertEquals(ShipmentVendorActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("s-1004", opened.getStringExtra("shipmentGUID"));
	}
}
