/*
 * Covers three ways a shipment gets its proof: a signature drawn on a pad, a camera photo returned
 * through a registered capture activity, and a pickup photo sent without a name. It also covers
 * the queue that keeps a timed-out post and resends it when the main screen next starts. Native
 * graphics mode makes the pad draw real pixels, so ink() can count them. Each test starts the stub
 * and launches logged in, and Stub.fetch reads back the server's record of an order to confirm
 * what was posted.
 */
package com.brivavia.cnwvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Statuses;
import com.brivavia.cnwvendor.utils.SignatureDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Proof of delivery and pickup: the drawn signature, the photo, and the queue of posts sent again later. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProofTest {

	@Before
	public void logIn() throws Exception {
		Stub.start();
		Stub.launchLoggedIn();
	}

	@Test
	public void signatureIsDrawnClearedAndSentAsThePod() throws Exception {
		// s-1003 is the delivery that awaits its POD, so its screen offers the signature and
		// camera buttons.
		ShipmentVendorActivity screen = Stub.open("s-1003");
		SignatureDialog dialog = signatureDialog(screen);
		assertEquals("1003", text(dialog, R.id.dialogShipment));
		assertEquals("1 pc / 2 kg", text(dialog, R.id.dialogPieces));
		assertEquals("Dana Cohen", text(dialog, R.id.dialogDriver));
		View pad = dialog.findViewById(R.id.view);
		// Each stroke sends down, move and up; DrawView marks the up point last, so it is never
		// joined to the next stroke's first point.
		stroke(pad, 20, 20, 120, 120);
		assertTrue(ink(pad) > 0);
		// Clear empties the pad's point list, so a redraw inks nothing.
		dialog.findViewById(R.id.btnDialogClear).performClick();
		assertEquals(0, ink(pad));
		stroke(pad, 20, 20, 120, 120);
		// Two crossing strokes: since the end of the first is marked last, no line runs from
		// 120,120 to the second's start at 20,120.
		stroke(pad, 20, 120, 120, 20);
		assertTrue(ink(pad) > 0);

		// Sending without a signer's name is stopped by a toast and the screen stays open.
		dialog.findViewById(R.id.btnSendPod).performClick();
		assertEquals("Must put name", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.dialogEditSigned)).setText("R. Mizrahi");
		dialog.findViewById(R.id.btnSendPod).performClick();
		// A sent POD finishes the screen, removes s-1003 from the delivery list and leaves the
		// server's record with no status to update.
		Stub.waitFor(screen::isFinishing);
		assertNull(Globals.findShipmentInLIst(Globals.deliveryShipments, "s-1003"));
		assertNull(Stub.fetch("1003").statusToUpdate);
	}

	@Test
	public void photoIsSentWithItsPickedDate() throws Exception {
		ShipmentVendorActivity screen = Stub.open("s-1003");
		// Storage where the pictures folder can't be made (here Pictures leads to /proc, which takes no new folder) starts no capture.
		installCamera(screen);
		// The public Pictures folder is swapped for a symlink to /proc, so the app cannot create
		// it and the camera button must start no capture. Deleting the link afterwards lets the
		// capture below create the folder normally.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(pictures.delete());
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
		screen.findViewById(R.id.btnPodCamera).performClick();
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		pictures.delete();

		// The time picker offers the hour of the day.
		TimeZone zone = Stub.evening();
		SignatureDialog dialog;
		try {
			// The hour is read under the same zone the dialog uses, so the expected prefix matches
			// whatever the clock says.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			dialog = photoDialog(screen, "Photo");
			dialog.findViewById(R.id.setDateButton).performClick();
			// In this form the shown time keeps the current hour, so only the date and hour, the
			// first 11 characters, are compared; the minutes can tick during the test.
			Stub.pickDateAndTime(screen.getSupportFragmentManager(), false);
			assertEquals(String.format("05-12-26 %02d", hour), text(dialog, R.id.date_set).substring(0, 11));
		} finally {
			TimeZone.setDefault(zone);
		}
		// A photo dialog shows the picture in place of the signature pad.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.view).getVisibility());
		dialog.findViewById(R.id.setDateButton).performClick();
		Stub.pickDateAndTime(screen.getSupportFragmentManager());
		// The full pick sets 14:30, and after sending, the server's display line reads "POD
		// 05-12-26 14:30".
		assertEquals("05-12-26 14:30", text(dialog, R.id.date_set));
		((EditText) dialog.findViewById(R.id.dialogEditSigned)).setText("R. Mizrahi");
		dialog.findViewById(R.id.btnSendPod).performClick();
		Stub.waitFor(screen::isFinishing);
		assertEquals("POD 05-12-26 14:30", Stub.fetch("1003").statusDisplay);
	}

	@Test
	public void pickupPhotoIsSentWithoutAName() throws Exception {
		// s-1001 is the pickup, so the camera button reads "Pickup Photo" and the dialog asks for
		// no name.
		ShipmentVendorActivity screen = Stub.open("s-1001");
		SignatureDialog dialog = photoDialog(screen, "Pickup Photo");
		assertEquals(View.GONE, dialog.findViewById(R.id.signedByPanel).getVisibility());
		assertEquals("Send Pickup", text(dialog, R.id.btnSendPod));
		dialog.findViewById(R.id.btnSendPod).performClick();
		Stub.waitFor(screen::isFinishing);
		// A pickup photo posts the DROP status to the server.
		assertEquals(Statuses.DROP, Stub.fetch("1001").statusToUpdate);
	}

	@Test
	public void failedPostIsKeptAndSentAgainOnTheNextStart() throws Exception {
		ShipmentVendorActivity screen = Stub.open("s-1003");
		SignatureDialog dialog = signatureDialog(screen);
		stroke(dialog.findViewById(R.id.view), 20, 20, 120, 120);
		((EditText) dialog.findViewById(R.id.dialogEditSigned)).setText("R. Mizrahi");
		// Stopping the stub before sending makes the post time out, and the toast promises a later
		// resend.
		Stub.stop();
		dialog.findViewById(R.id.btnSendPod).performClick();
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Timeout. Data will be sent later to the server.", ShadowToast.getTextOfLatestToast());

		Stub.start();
		// Restarting the stub and building a main screen triggers the resend; the wait ends once
		// the server's record of 1003 has no status left to update.
		Robolectric.buildActivity(BarVendorActivity.class).setup();
		Stub.waitFor(() -> Stub.fetch("1003").statusToUpdate == null);
	}

	private static SignatureDialog signatureDialog(ShipmentVendorActivity screen) {
		screen.findViewById(R.id.btnPodSignature).performClick();
		// Idling lets the click's dialog be shown before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (SignatureDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the camera button and answers the capture intent as the device's camera would: a picture in the asked-for file. */
	private static SignatureDialog photoDialog(ShipmentVendorActivity screen, String button) throws Exception {
		// Registers a capture activity first, so the camera button finds something to start.
		installCamera(screen);
		Button photo = (Button) screen.findViewById(R.id.btnPodCamera);
		assertEquals(button, photo.getText().toString());
		photo.performClick();
		// The capture intent must ask the camera to write into Globals.mediaFile; the test writes
		// a 320 by 240 solid-colour PNG there, as a camera would.
		IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Globals.mediaFile.getPath(), output.getPath());
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering RESULT_OK to the capture request is what makes the screen open the photo
		// dialog.
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		return (SignatureDialog) ShadowDialog.getLatestDialog();
	}

	private static void installCamera(Activity screen) throws Exception {
		// The provider is created on every install, so each capture has a provider at the media
		// store authority.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// The component never runs; adding it with an IMAGE_CAPTURE filter in the DEFAULT category
		// is enough for an implicit start of that action to resolve.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, filter);
	}

	/** Stands in for the device's media provider, which scans the picture file when the capture intent leaves the app. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Any call is answered by wrapping the path argument as a file URI under EXTRA_STREAM;
			// the method name and extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The other methods do nothing; onCreate returns true so the provider counts as loaded.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static String text(SignatureDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void stroke(View pad, float x1, float y1, float x2, float y2) {
		// All three events share the down time t, which ties them into one gesture, and their
		// event times step by 10 ms.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** How many pixels the pad's drawing inks. */
	private static int ink(View pad) {
		// createBitmap rejects a zero size, so the pad must already be laid out. Only exactly
		// black pixels count, so grey anti-aliased edges do not add to the total.
		Bitmap drawn = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(drawn));
		int ink = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			for (int y = 0; y < drawn.getHeight(); y++) {
				if (drawn.getPixel(x, y) == Color.BLACK) ink++;
			}
		}
		return ink;
	}
}
