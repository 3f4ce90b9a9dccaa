/*
 * Shows a dialog that collects either a finger-drawn signature or a supplied camera bitmap for one
 * shipment, and posts it to "/podwithfile". The constructor picks the mode from the bitmap
 * argument. A null bitmap shows the DrawView for drawing. Otherwise the image is previewed and a
 * date/time panel is added. The send button validates input, encodes the image as Base64 PNG into
 * a PostEntity, and runs a CNWIsraelTask with this dialog as its callback. onAfterExecute then
 * either removes the shipment from the delivery list and closes, or stores the PostEntity locally.
 */
package com.brivavia.cnwvendor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.R;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.PostEntity;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SignatureDialog extends Dialog implements CNWActivity {

	DrawView drawView;
	ImageView imageView;
	Bitmap bm;
	Shipment shipment;
	boolean isPod;
	/**
	 * True when no bitmap was passed: the image comes from the drawing view and is sent as
	 * signatureString. False means a supplied image, sent as cameraString.
	 */
	boolean signature;
	/**
	 * Date parts chosen in the date picker; held until the time picker fires and combines them
	 * with the hour and minute.
	 */
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	int selectedHour;
	int selectedMinute;
	EditText signed;
	/**
	 * Date reported with the post; stays null in signature mode, where the send falls back to the
	 * current time.
	 */
	Date statusDate = null;
	LinearLayout dateLayout;
	CNWActivity thisCNWActivity;
	Activity act;
	/**
	 * Last entity built by the send button, kept so a failed response can store it.
	 */
	PostEntity pe;
	Dialog dialog;
	RelativeLayout layout;
	Context context;
	FragmentManager fragmentManager;

	public SignatureDialog(final Activity activity, Shipment shipment,
			Bitmap bitMap, FragmentManager fragmentManager, boolean isPod) {

		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_signature);
		Log.d(Globals.GENERAL_TAG,
				"Status to update "
						+ (shipment != null ? shipment.statusToUpdate : ""));

		this.isPod = isPod;
		this.fragmentManager = fragmentManager;
		this.shipment = shipment;
		this.act = activity;
		this.context = activity;
		this.bm = bitMap;
		this.signature = false;
		if (bm == null)
			signature = true;
		this.dialog = this;
		this.thisCNWActivity = this;

		layout = (RelativeLayout) findViewById(R.id.dialogMainLayout);
		TextView textSh = (TextView) findViewById(R.id.dialogShipment);
		TextView pieces = (TextView) findViewById(R.id.dialogPieces);
		TextView driver = (TextView) findViewById(R.id.dialogDriver);
		signed = (EditText) findViewById(R.id.dialogEditSigned);
		dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		LinearLayout signedByPanel = (LinearLayout) findViewById(R.id.signedByPanel);
		// The signed-by name is only asked for POD; pickups hide the panel.
		if (!isPod) {
			signedByPanel.setVisibility(View.GONE);
		}

		// Signature mode hides the date section entirely; image mode adds the picker panel, which
		// also presets statusDate to now.
		if (signature) {
			findViewById(R.id.dateEntireLayout).setVisibility(View.GONE);
		} else {
			dateLayout.addView(getSelectDatePanel());
		}

		if (shipment != null) {
			textSh.setText(shipment.orderNumber);
			pieces.setText(shipment.piecesWeight);
			driver.setText(Globals.getPreferencesValue(activity, "driverName"));
		}

		setVisibility();
		ImageButton close = (ImageButton) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button clear = (Button) findViewById(R.id.btnDialogClear);
		// A supplied bitmap has nothing to clear, so the clear button is only wired in drawing
		// mode.
		if (bitMap != null) {
			clear.setVisibility(View.GONE);
		} else {
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(Globals.GENERAL_TAG, "trying to clear");
					drawView.clear();
				}
			});
		}

		Button pod = (Button) findViewById(R.id.btnSendPod);
		if (!isPod) {
			pod.setText(activity.getResources().getString(R.string.send_pickup));
		}
		pod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the name field colour before validating, so a red highlight from an
				// earlier failed attempt does not linger.
				signed.setBackgroundColor(context.getResources().getColor(
						R.color.blue_label));
				String signedBy = signed.getEditableText().toString();
				// Checks run in order: a date in image mode, then a non-blank name for POD.
				// Nothing is sent unless both pass.
				if (!signature && statusDate == null) {
					Toast.makeText(context,
							"Must enter " + (isPod ? "POD" : "pickup") + " date",
							Toast.LENGTH_LONG).show();
				} else if (isPod
						&& (signedBy == null || signedBy.trim().length() == 0)) {
					Toast.makeText(context, "Must put name", Toast.LENGTH_LONG)
							.show();
					signed.setBackgroundColor(context.getResources().getColor(
							R.color.red_end));
				} else {
					// In drawing mode the bitmap is taken from the view's drawing cache at send
					// time, so it holds what has been drawn so far.
					if (bm == null) {
						drawView.setDrawingCacheEnabled(true);
						bm = drawView.getDrawingCache();
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Supplied images are resized to 600 by 600 before encoding; drawn signatures
					// keep the view's size.
					if (!signature) {
						bm = Bitmap.createScaledBitmap(bm, 600, 600, false);
					}
					// PNG is lossless, so the quality value 100 does not change the output; the
					// bytes are then Base64-encoded into a string for the post entity.
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] b = baos.toByteArray();
					String imageString = Base64.encodeToString(b, Base64.DEFAULT);

					TaskParam tp = new TaskParam("/podwithfile",
							ServerResponse.class, null);
					pe = new PostEntity();
					pe.driverName = Globals.getPreferencesValue(context,
							"driverName");
					List<Shipment> list = new ArrayList<Shipment>();
					// The list holds exactly this one shipment, which may be null.
					list.add(SignatureDialog.this.shipment);
					pe.shipments = list;
					pe.userGUID = Globals.userGUID;
					// postType falls back to 0 when the shipment or its statusToUpdate is null;
					// e.g. a null shipment gives 0.
					pe.postType = SignatureDialog.this.shipment == null ? 0
							: (SignatureDialog.this.shipment.statusToUpdate == null ? 0
									: SignatureDialog.this.shipment.statusToUpdate.postType);
					pe.signedBy = signedBy;
					if (signature) {
						pe.signatureString = imageString;
					} else {
						pe.cameraString = imageString;
					}
					// With no chosen date, as in signature mode, the current time is formatted
					// instead.
					pe.dateStr = Globals.getFormatter().format(
							statusDate == null ? new Date() : statusDate);
					// Adds the device's default time zone ID alongside dateStr, or null if none is
					// returned.
					pe.timeZoneId = TimeZone.getDefault() != null ? TimeZone
							.getDefault().getID() : null;
					tp.postEntity = pe;
					// POST request
					tp.httpMethodType = TaskParam.HTTP_METHOD_POST;
					// The task reports back through this dialog's onAfterExecute(Object); the
					// layout is handed to the task as well.
					Globals.executeTask(new CNWIsraelTask(thisCNWActivity,
							act, layout), tp);
				}
			}
		});
	}

	/**
	 * Shows exactly one of the drawing view and the image preview, chosen by whether bm is null,
	 * and loads bm into the preview when present.
	 */
	private void setVisibility() {
		drawView = (DrawView) findViewById(R.id.view);
		imageView = (ImageView) findViewById(R.id.imageView);
		drawView.setVisibility(bm == null ? View.VISIBLE : View.GONE);
		imageView.setVisibility(bm != null ? View.VISIBLE : View.GONE);
		if (bm != null)
			imageView.setImageBitmap(bm);
	}

	/**
	 * Required by CNWActivity; does nothing here.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void onAfterExecute(Object result) {

		// A null result leaves the dialog open with no message.
		if (result != null) {
			Log.d(Globals.GENERAL_TAG, "start");
			ServerResponse sr = (ServerResponse) result;
			if (sr != null) {
				Log.d(Globals.GENERAL_TAG, "result : " + sr.message + " " + sr.type + " "
						+ sr.shipmentGUID);
				// On success the shipment leaves Globals.deliveryShipments, the dialog closes and
				// the host activity goes back a screen.
				if (sr.type == ServerResponse.TYPE_SUCCESS) {
					Globals.removeShipmentFromLIst(Globals.deliveryShipments,
							SignatureDialog.this.shipment);
					dialog.dismiss();
					act.onBackPressed();
				} else {
					// Any other response type appends the pending entity to the list stored
					// through Globals, creating the list if none is stored. It then closes the
					// dialog and shows the server message plus a note that the data will be sent
					// later.
					if (pe != null) {
						List<PostEntity> entities = Globals
								.getEntities(context);
						if (entities == null) {
							entities = new ArrayList<PostEntity>();
						}
						entities.add(pe);
						Globals.writeEntities(context, entities);
					}
					dialog.dismiss();
					Toast.makeText(
							context,
							(sr.message != null ? sr.message : "")
									+ " Data will be sent later to the server.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onAfterExecute(ArrayList<CNWEntity> entities, int type) {
	}

	/**
	 * Builds the date row, first showing the current time. Its button opens a date picker, and
	 * that callback stores the date and opens a time picker. The time callback merges the stored
	 * date with the chosen hour and minute into statusDate and redisplays it.
	 */
	private LinearLayout getSelectDatePanel() {

		LinearLayout dLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.select_date_layout, layout, false);
		final TextView tView = (TextView) dLayout.findViewById(R.id.date_set);
		statusDate = new Date();
		tView.setText(Globals.getFormatter().format(statusDate));
		Button button = (Button) dLayout.findViewById(R.id.setDateButton);
		final com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener listener = new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(com.sleepbot.datetimepicker.time.RadialPickerLayout view,
					int hourOfDay, int minute) {
				// Starting from now keeps the current seconds and milliseconds; only year, month,
				// day, hour and minute are overwritten.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.set(Calendar.YEAR, selectedYear);
				cal.set(Calendar.MONTH, selectedMonth);
				cal.set(Calendar.DAY_OF_MONTH, selectedDay);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				statusDate = cal.getTime();
				tView.setText(Globals.getFormatter().format(statusDate));
			}
		};
		// The time picker opens preset to the current hour and minute.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		final com.sleepbot.datetimepicker.time.TimePickerDialog timePickerDialog = com.sleepbot.datetimepicker.time.TimePickerDialog
				.newInstance(listener, cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), false, false);
		final com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener dateSetListener = new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(
					com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
					int year, int month, int day) {
				selectedMonth = month;
				selectedDay = day;
				selectedYear = year;
				timePickerDialog.show(fragmentManager, "timepicker");
			}
		};
		final com.fourmob.datetimepicker.date.DatePickerDialog dpd = new com.fourmob.datetimepicker.date.DatePickerDialog();
		dpd.setOnDateSetListener(dateSetListener);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show(fragmentManager, "datepicker");
			}
		});
		return dLayout;
	}

}
