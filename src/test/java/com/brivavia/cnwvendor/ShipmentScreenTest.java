/*
 * Checks the shipment screen that Stub.open gives for each order. It covers the sections and texts
 * shown, which of the signature, camera and status buttons appear for each pending status, and the
 * status dialog that validates pieces and a signer's name before posting. Helpers find the
 * dialog's fields by walking its view tree, and yes() reports its error line by colour, so the
 * tests need no dialog IDs. A refused post, a refresh and a screen that found no shipment are
 * covered too.
 */
package com.brivavia.cnwvendor;

import static com.brivavia.cnwvendor.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.Statuses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shipment screen: its details, posting the next status, refresh, and the date and time pickers. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentScreenTest {

	@Before
	public void logIn() throws Exception {
		Stub.start();
		Stub.launchLoggedIn();
	}

	@Test
	public void detailsAndTheButtonsThePendingStatusAllows() {
		// s-1002 awaits customs clearance; its scroll shows every section plus its shipper, two
		// flights and one reference.
		ShipmentVendorActivity customs = Stub.open("s-1002");
		List<String> shown = texts(customs.findViewById(R.id.shipmentscroll));
		for (String s : new String[] { "Order Status", "General Info", "Pickup", "Delivery", "Itinerary", "Flights", "References",
				"Nordic Parts AB", "SK 1457 ARN-CPH", "LY 2384 CPH-TLV", "Customs file", "CF-7731" }) {
			assertTrue(s, shown.contains(s));
		}
		assertEquals(Arrays.asList("Custom Clearance"), buttons(customs));

		ShipmentVendorActivity pod = Stub.open("s-1003");
		// s-1003 awaits its POD and shows "(no references)" when it has none.
		assertEquals(Arrays.asList("Signature", "Photo", "POD"), buttons(pod));
		assertTrue(texts(pod.findViewById(R.id.shipmentscroll)).contains("(no references)"));
		// The itinerary row is reached as the parent of its isok mark, so the label and the mark
		// are checked on the same row.
		View itinerary = (View) pod.findViewById(R.id.isok).getParent();
		assertEquals("Out For Delivery", ((TextView) itinerary.findViewById(R.id.itenary_text)).getText().toString());
		assertEquals(View.VISIBLE, itinerary.findViewById(R.id.isok).getVisibility());

		// The pickup offers a pickup photo and a pickup status, while the delivered 1004 shows no
		// buttons at all.
		assertEquals(Arrays.asList("Pickup Photo", "Pickup"), buttons(Stub.open("s-1001")));
		assertEquals(Arrays.asList(), buttons(Stub.open("s-1004")));

		ShipmentVendorActivity onHold = Stub.open("s-1005");
		// An order on hold shows only its reason line in the scroll.
		assertEquals(Arrays.asList("Shipment on hold: customs documents missing"), texts(onHold.findViewById(R.id.shipmentscroll)));
	}

	@Test
	public void statusPostChecksPiecesThenRedrawsWithTheNextStatus() throws Exception {
		ShipmentVendorActivity screen = Stub.open("s-1002");
		AlertDialog dialog = statusDialog(screen);
		// The first EditText in the dialog's tree is the pieces field.
		EditText pieces = edits(dialog).get(0);
		// An empty count and a count of 2 are rejected in the error line; 3 is accepted, so 3 is
		// the piece count the dialog expects for 1002.
		assertEquals("Must put number of pieces", yes(dialog));
		pieces.setText("2");
		assertEquals("Number of pieces doesn't match", yes(dialog));
		pieces.setText("3");
		assertEquals("", yes(dialog));
		// After the post the button label moves to the next status, and the cached shipment now
		// waits on OFD.
		Stub.waitFor(() -> "Out For Delivery".equals(status(screen).getText().toString()));
		assertEquals(Statuses.OFD, Globals.findShipmentInLIst(Globals.deliveryShipments, "s-1002").statusToUpdate);
	}

	@Test
	public void podNeedsANameAndClosesTheScreen() throws Exception {
		ShipmentVendorActivity screen = Stub.open("s-1003");
		AlertDialog dialog = statusDialog(screen);
		// A POD dialog has a second field, the signer's name, which is required once pieces are
		// filled.
		edits(dialog).get(0).setText("1");
		assertEquals("Must enter name", yes(dialog));
		edits(dialog).get(1).setText("R. Mizrahi");
		yes(dialog);
		Stub.waitFor(screen::isFinishing);
		// A sent POD finishes the screen and leaves the server's record with no status to update.
		assertNull(Stub.fetch("1003").statusToUpdate);
	}

	@Test
	public void refusedPostIsToastedAndRefreshRedraws() throws Exception {
		ShipmentVendorActivity screen = Stub.open("s-1002");
		// Posts status 300 for s-1002 outside this screen, so the screen's own post is refused
		// with the server's message and its button keeps the old label.
		Stub.postElsewhere("s-1002", 300);
		AlertDialog dialog = statusDialog(screen);
		edits(dialog).get(0).setText("3");
		yes(dialog);
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Status 300 is not pending for 1002", ShadowToast.getTextOfLatestToast());
		assertEquals("Custom Clearance", status(screen).getText().toString());

		// Refresh reads the server's state, so the label catches up to Out For Delivery.
		shadowOf(screen).clickMenuItem(R.id.action_refresh);
		Stub.waitFor(() -> "Out For Delivery".equals(status(screen).getText().toString()));

		// A refresh of a shipment that awaits its POD redraws it too, and keeps it in its list.
		ShipmentVendorActivity pod = Stub.open("s-1003");
		// The cached object is held by reference; the wait ends when refresh puts a new object in
		// the list, or if the screen finishes, which the next assertion rules out.
		Shipment cached = Globals.findShipmentInLIst(Globals.deliveryShipments, "s-1003");
		shadowOf(pod).clickMenuItem(R.id.action_refresh);
		Stub.waitFor(() -> pod.isFinishing() || Globals.findShipmentInLIst(Globals.deliveryShipments, "s-1003") != cached);
		assertFalse(pod.isFinishing());
		assertNotNull(Globals.findShipmentInLIst(Globals.deliveryShipments, "s-1003"));
		assertEquals(Arrays.asList("Signature", "Photo", "POD"), buttons(pod));

		// A screen that found no shipment has nothing to refresh.
		ShipmentVendorActivity none = Stub.open("s-2001");
		shadowOf(none).clickMenuItem(R.id.action_refresh);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), buttons(none));
	}

	@Test
	public void pickedDateAndTimeAreShownAndPosted() throws Exception {
		TimeZone zone = Stub.evening();
		try {
			ShipmentVendorActivity screen = Stub.open("s-1001");
			// Read after the zone is switched, so the expected hour agrees with the dialog's.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			AlertDialog dialog = statusDialog(screen);
			TextView shown = (TextView) dialog.findViewById(R.id.date_set);
			dialog.findViewById(R.id.setDateButton).performClick();
			Stub.pickDateAndTime(screen.getSupportFragmentManager(), false);
			assertEquals(String.format("05-12-26 %02d", hour), shown.getText().toString().substring(0, 11));

			dialog.findViewById(R.id.setDateButton).performClick();
			Stub.pickDateAndTime(screen.getSupportFragmentManager());
			assertEquals("05-12-26 14:30", shown.getText().toString());

			// 2 pieces pass for 1001; the post moves it to Drop, and the picked date and time
			// appear both in the server's display line and on the redrawn screen.
			edits(dialog).get(0).setText("2");
			yes(dialog);
			Stub.waitFor(() -> "Drop".equals(status(screen).getText().toString()));
			assertEquals("Pickup 05-12-26 14:30", Stub.fetch("1001").statusDisplay);
			assertTrue(texts(screen.findViewById(R.id.shipmentscroll)).contains("Pickup 05-12-26 14:30"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static Button status(ShipmentVendorActivity screen) {
		return (Button) screen.findViewById(R.id.btnStatus);
	}

	/**
	 * Labels of the three action buttons in fixed order, keeping only visible ones, so one
	 * assertion covers both which buttons appear and their text.
	 */
	private static List<String> buttons(ShipmentVendorActivity screen) {
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.btnPodSignature, R.id.btnPodCamera, R.id.btnStatus }) {
			if (screen.findViewById(id).getVisibility() == View.VISIBLE) shown.add(((Button) screen.findViewById(id)).getText().toString());
		}
		return shown;
	}

	/**
	 * Returns the dialog the click opened, as ShadowAlertDialog keeps the latest one.
	 */
	private static AlertDialog statusDialog(ShipmentVendorActivity screen) {
		status(screen).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses Yes and answers the dialog's error line, in red; empty when it shows none. */
	private static String yes(AlertDialog dialog) {
		// Idling after the click lets the validation or the post queued on the main thread run
		// before the error line is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int red = dialog.getContext().getResources().getColor(R.color.red_end);
		// The error line is the first visible TextView painted red_end; text in any other colour
		// is ignored.
		for (TextView line : views(dialog.getWindow().getDecorView(), TextView.class)) {
			if (line.getCurrentTextColor() == red && line.getVisibility() == View.VISIBLE) return line.getText().toString();
		}
		return "";
	}

	/**
	 * EditTexts come back in view tree order, so index 0 is pieces and index 1 the signer's name
	 * where present.
	 */
	private static List<EditText> edits(AlertDialog dialog) {
		return views(dialog.getWindow().getDecorView(), EditText.class);
	}

	/**
	 * Depth-first, parent before children, so matches come out in layout order.
	 */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}
}
