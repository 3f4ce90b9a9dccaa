/*
 * Shows one shipment's details and lets the user post the next status, a signature or a photo for
 * it. onCreate reads the shipment GUID from the intent. onResume calls init, which finds the
 * shipment and rebuilds the buttons and detail sections. The status button opens setStatus, whose
 * dialog checks its inputs and then sends a "/setstatus" task through CNWIsraelTask. Task results
 * come back through the onAfterExecute callbacks, which update the global pickup and delivery
 * lists and then redraw or leave. A camera capture writes to a file path kept in
 * Globals.mediaFile; onActivityResult decodes that file and hands the bitmap to SignatureDialog.
 */
package com.brivavia.cnwvendor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.ChargeItem;
import com.brivavia.cnwvendor.entities.FlightItem;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.ItineraryItem;
import com.brivavia.cnwvendor.entities.PostEntity;
import com.brivavia.cnwvendor.entities.ReferenceItem;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.Statuses;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;
import com.brivavia.cnwvendor.utils.SignatureDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("InflateParams")
public class ShipmentVendorActivity extends ActionBarActivity implements CNWActivity {

	Activity activity;
	/**
	 * Static, so it outlives a single activity instance. It is cleared in onCreate when the GUID
	 * changes, replaced by init and onAfterExecute, and read by every dialog and button handler.
	 */
	private static Shipment shipment = null;
	/**
	 * Static key that init uses to search the global shipment lists and that setStatus sends in
	 * the post. It changes only when onCreate receives a non-null GUID.
	 */
	private static String shipmentGUID;
	RelativeLayout layout;
	LinearLayout scrollView;
	/**
	 * Chosen POD and pickup times. setStatus resets both to null, getSelectDatePanel sets the
	 * active one to now, and the time picker replaces it. The OK handler rejects the dialog while
	 * the needed one is null.
	 */
	Date podDate = null;
	Date pickupDate = null;
	
	AlertDialog dialog;
	
	TextView titleView;
	/**
	 * These request codes go to startActivityForResult. They come back in onActivityResult, where
	 * they decide whether SignatureDialog opens in POD mode.
	 */
	static final int REQUEST_IMAGE_CAPTURE_POD = 1;
	static final int REQUEST_IMAGE_CAPTURE_PICKUP = 2;

	/**
	 * Written by the date picker's listener and read by the time picker's listener. They only hold
	 * a real choice once a date has been picked, and the date picker always opens before the time
	 * picker.
	 */
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	int selectedHour;
	int selectedMinute;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled( true );
        getSupportActionBar().setDisplayShowTitleEnabled( false );

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate( R.layout.actionbar, null );
        titleView = (TextView) v.findViewById(R.id.title); 
        getSupportActionBar().setCustomView( v );

        // If the GUID is null, the cached shipment and the stored GUID are left as they were.
        String shGUID = getIntent().getExtras().getString("shipmentGUID");
        
        // When no GUID is stored yet, or the new one differs, the cached shipment is dropped so
        // init looks it up again. The same GUID on a recreated activity keeps the cached object.
        if(shGUID != null){
	        if(shipmentGUID == null){
	        	shipment = null;
	        } else if(!shGUID.equals(shipmentGUID)){
	        	shipment = null; 
	        } 
        	shipmentGUID = shGUID;
        }
		Log.d(Globals.GENERAL_TAG, "oncreate " + (shipment == null) + " " + shGUID + " " + shipmentGUID);
    }
    
    @Override 
    protected void onResume(){
    	super.onResume();
		// The listeners and task constructors below use this field as their activity and
		// CNWActivity callback.
		activity = this;
    	layout = (RelativeLayout) findViewById(R.id.shipment_panel);
		scrollView = (LinearLayout)layout.findViewById(R.id.shipmentscroll);
		// init runs on every resume, so coming back from the camera, a signature or another screen
		// always redraws from the current shipment.
		init();
    }
    
    /**
     * Builds and shows the confirmation dialog for the shipment's pending status. It does nothing
     * when there is no shipment or no pending status.
     */
    private void setStatus(){
    	if(shipment != null && shipment.statusToUpdate != null){
    		// Clears dates from an earlier dialog so they cannot pass this dialog's checks.
    		// getSelectDatePanel then sets the one this status needs back to now.
    		podDate = null;
    		pickupDate = null;
    		
    		final boolean pod = shipment.statusToUpdate == Statuses.POD;
    		final boolean pickup = shipment.statusToUpdate == Statuses.PICKUP;

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Update Status?")
            .setMessage("Status : " + shipment.statusToUpdate.name);
            // Tracks whether any input was added. For statuses other than POD or pickup, with no
            // pieces, the dialog shows only the message.
            boolean setView = false;

            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(params);
            
            TextView tvPieces = new TextView(this);
            tvPieces.setPadding(20, 2, 2, 20);
            tvPieces.setText("Pieces");
            tvPieces.setTextSize(20);

            final EditText etPieces = new EditText(this);
            etPieces.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            etPieces.setPadding(20, 2, 2, 20);

            // The pieces field only appears when the shipment has a positive piece count. The OK
            // handler tests the same condition before it validates the field.
            if(shipment.pieces != null && shipment.pieces > 0){
            	ll.addView(tvPieces);
            	ll.addView(etPieces);
            	setView = true;
            }
            
            TextView tv = new TextView(this);
            tv.setPadding(20, 2, 2, 20);
            tv.setText("Signed By");
            tv.setTextSize(20);

            final EditText et = new EditText(this);
            et.setPadding(20, 2, 2, 20);

            final TextView err = new TextView(this);
            err.setPadding(20, 2, 2, 20);
    		err.setTextColor(activity.getResources().getColor(R.color.red_end));
            err.setTextSize(16);
            // INVISIBLE rather than GONE, so the error row keeps its space and the dialog does not
            // resize when a message appears.
            err.setVisibility(View.INVISIBLE);
    		
            if(pod){
            	ll.addView(tv);
            	ll.addView(et);
            }

            if(pod || pickup){
                TextView tvDate = new TextView(this);
                tvDate.setPadding(20, 2, 2, 20);
                tvDate.setText("Date");
                tvDate.setTextSize(20);
            	ll.addView(tvDate);
            	// For pickup, false is passed, so the panel sets and edits pickupDate instead of
            	// podDate.
            	ll.addView(getSelectDatePanel(pod));
            	setView = true;
            }
            
        	if(setView){
            	ll.addView(err);
            	alert.setView(ll);
        	}
        	
            // This empty listener only creates the button. The real handler is attached to the
            // button after show(), because getButton returns null before the dialog is shown.
            // Replacing the view's listener also keeps the dialog open when the input is invalid.
            alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("No", null);
             dialog = alert.create();
            dialog.show();
            
            // set click for ok button
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
              new View.OnClickListener() {
                  public void onClick(View v) { 
                	  err.setVisibility(View.INVISIBLE);
                	  boolean valid = true;
                	  String signedBy = et.getText().toString();
                	  // The checks run in order, and each failure overwrites the error text, so
                	  // only the last failure is shown. For example, a missing date plus an empty
                	  // name shows "Must enter name".
                	  if((pod && podDate == null) || (pickup && pickupDate == null)){
                		  err.setText("Must enter " + (pod ? "POD" : "PICKUP") + " date");
                		  err.setVisibility(View.VISIBLE);
                		  valid = false;
                	  } 
                	  if(pod && (signedBy == null || signedBy.trim().length() == 0)){
                		  err.setText("Must enter name");
                		  err.setVisibility(View.VISIBLE);
                		  valid = false;
                	  }

                	  if(shipment.pieces != null && shipment.pieces > 0){
                		  String pieces = etPieces.getText().toString();
                		  if(pieces == null || pieces.trim().length() == 0 ){
                    		  err.setText("Must put number of pieces");
                    		  err.setVisibility(View.VISIBLE);
                    		  valid = false;
                		  } else {
                              Integer piecesInt = null;
                              try {
                                  // The digits-only key listener blocks signs, but a value too
                                  // large for int still throws. It then stays null and gets the
                                  // "numeric" message. "007" parses to 7 and passes when
                                  // shipment.pieces is 7.
                                  piecesInt = Integer.parseInt(pieces);
                              } catch (NumberFormatException nfe) {}
                              if(piecesInt == null){
                      		  err.setText("Number of pieces should be numeric");
                      		  err.setVisibility(View.VISIBLE);
                      		  valid = false;
                              } else if(piecesInt <= 0){
                        		  err.setText("Number of pieces should be positive more than 0");
                        		  err.setVisibility(View.VISIBLE);
                        		  valid = false;
                              } else if(piecesInt != null && !piecesInt.equals(shipment.pieces)){
                        		  err.setText("Number of pieces doesn't match");
                        		  err.setVisibility(View.VISIBLE);
                        		  valid = false;
                              }
                		  }
                	  }
                	  if(valid){
                    	  PostEntity pe = new PostEntity();
                    	  pe.shipmentGUID = shipmentGUID;
                    	  pe.shipmentNumber = shipment.orderNumber;
                    	  pe.userGUID = Globals.userGUID;
                    	  pe.driverName = Globals.getPreferencesValue(activity, "driverName");
                    	  // The posted date is podDate if set, otherwise pickupDate, otherwise the
                    	  // current time. The last case covers statuses whose dialog has no date
                    	  // panel.
                    	  pe.dateStr = podDate != null ? Globals.getFormatter().format(podDate) : pickupDate != null ? Globals.getFormatter().format(pickupDate) : Globals.getFormatter().format(new Date());
                    	  pe.timeZoneId = TimeZone.getDefault() != null ? TimeZone.getDefault().getID() : null;
                    	  // The post type comes from the pending status's own postType code,
                    	  // or 0 when there is none.
                    	  pe.postType = shipment != null && shipment.statusToUpdate != null ? shipment.statusToUpdate.postType : 0;
                    	  if(pod){
                    		  pe.signedBy = signedBy;
                        	  Log.d(Globals.GENERAL_TAG, "signed by " + pe.signedBy);
                    	  }
                    	  TaskParam tp = new TaskParam("/setstatus", ServerResponse.class, null);
                    	  tp.postEntity = pe;
                    	  tp.httpMethodType = TaskParam.HTTP_METHOD_POST;
                    	  // The server reply arrives in onAfterExecute(Object). The dialog is
                    	  // dismissed only on this valid path, so after a failed check it stays
                    	  // open for correction.
                    	  Globals.executeTask(new CNWIsraelTask((CNWActivity)activity, activity, layout), tp);
                    	  dialog.dismiss();
                	  }
              }}
          ); 
    		
    	}
    }
    
    /**
     * Opens the signature dialog with no bitmap. The true flag is the same one onActivityResult
     * passes for a POD capture.
     */
    private void runSignature(){
    	SignatureDialog sd = new SignatureDialog(this, shipment, null, this.getSupportFragmentManager(), true);
		sd.show();
    }
    
    /**
     * The output URI also records the target file in Globals.mediaFile. The capture only starts if
     * the file can be made and some app can handle the intent, and the type comes back as the
     * request code.
     */
    private void runCamera(int type){
        Intent takePictureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = getOutputMediaFileUri();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        if (output != null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent,
            		type);
        }

    }
    
    
    private static Uri getOutputMediaFileUri(){
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
}

    /**
     * Builds a timestamped PNG path under the public Pictures/CNW directory and stores it in
     * Globals.mediaFile. onActivityResult reads the photo from that file, not from the returned
     * intent. Returns null if the directory cannot be created. Two captures within the same second
     * get the same name.
     */
    private static File getOutputMediaFile(){
        File mediaFile = null;

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "CNW");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(Globals.GENERAL_TAG, "failed to create directory");
                return null;
            }
        }
        
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
       "IMG_"+ timeStamp + ".png");
        Globals.mediaFile = mediaFile;

        return mediaFile;
}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the two capture codes are handled. A cancelled capture
        // leaves Globals.mediaFile set until the next capture replaces it.
        if ((requestCode == REQUEST_IMAGE_CAPTURE_POD || requestCode == REQUEST_IMAGE_CAPTURE_PICKUP) && resultCode == RESULT_OK) {
        	if(Globals.mediaFile != null && Globals.mediaFile.exists()){
        		Log.d(Globals.GENERAL_TAG, "Media file: " + " " + Globals.mediaFile.getPath());

            	BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            	Bitmap bitmap = BitmapFactory.decodeFile(Globals.mediaFile.getAbsolutePath(), bmOptions);
            	// The image is stretched to exactly 600×600, whatever its aspect ratio, without
            	// filtering.
            	bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);

        		// The file is deleted once decoded, so the bitmap passed to SignatureDialog is the
        		// only copy left.
        		Globals.mediaFile.delete();
        		Globals.mediaFile = null;
        		SignatureDialog sd = new SignatureDialog(this, shipment, bitmap, this.getSupportFragmentManager(), requestCode == REQUEST_IMAGE_CAPTURE_POD);
        		sd.show();
        	}
        }
        
    }
    
    /**
     * Globals.shipment is a one-shot handoff: it is used once and cleared. Without it, the
     * shipment is searched by GUID in the pickup list first and then the delivery list.
     */
    public void init() {
    	if(Globals.shipment != null){
    		shipment = Globals.shipment;
    		Globals.shipment = null;
    	} else {
    		shipment = Globals.findShipmentInLIst(Globals.pickupShipments, shipmentGUID);
    		if(shipment == null){
    			shipment = Globals.findShipmentInLIst(Globals.deliveryShipments, shipmentGUID);
    		}
    	}
		
		if(shipment != null){
    		Log.d(Globals.GENERAL_TAG, "sh : " + (shipment.statusToUpdate == null ? " null " : shipment.statusToUpdate.name));

            final Button buttonSignature = (Button) findViewById(R.id.btnPodSignature);
            final Button buttonCamera = (Button) findViewById(R.id.btnPodCamera);
            final Button buttonStatus = (Button) findViewById(R.id.btnStatus); 
			// The pending status decides which buttons show: POD gets signature, camera and status
			// buttons; PICKUP gets camera and status; other statuses get the status button only.
			// With no pending status, all three are hidden.
			if(shipment != null && shipment.statusToUpdate != null){
				if(shipment.statusToUpdate == Statuses.POD){
					buttonSignature.setVisibility(View.VISIBLE);
					buttonCamera.setVisibility(View.VISIBLE);

					buttonSignature.setOnClickListener(new Button.OnClickListener(){
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							runSignature();
						}});
					buttonCamera.setOnClickListener(new Button.OnClickListener(){
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							runCamera(REQUEST_IMAGE_CAPTURE_POD);							
						}});
				} else if(shipment.statusToUpdate == Statuses.PICKUP){
					buttonSignature.setVisibility(View.GONE);
			        buttonCamera.setText(getResources().getString(R.string.pickup_camera));
					buttonCamera.setVisibility(View.VISIBLE);
					buttonCamera.setOnClickListener(new Button.OnClickListener(){
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							runCamera(REQUEST_IMAGE_CAPTURE_PICKUP);							
						}});
				} else {
					buttonSignature.setVisibility(View.GONE);
					buttonCamera.setVisibility(View.GONE);
				}
				buttonStatus.setVisibility(View.VISIBLE);
				
				buttonStatus.setText(shipment.statusToUpdate.name);
		        buttonStatus.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						setStatus();
					}});
			} else {
				buttonSignature.setVisibility(View.GONE);
				buttonCamera.setVisibility(View.GONE);
				buttonStatus.setVisibility(View.GONE);
			}
	        // Cleared before rebuilding so repeated init calls, such as after a refresh or a
	        // status post, do not stack duplicate sections.
	        scrollView.removeAllViews();
			
    		// When the shipment carries an error message, only that message is shown, in the
    		// scroll panel cleared above, and the detail sections are skipped.
    		if(shipment.errorMessage != null && shipment.errorMessage.trim().length() > 0){
    			addTextView(scrollView, shipment.errorMessage);	
    			Log.d(Globals.GENERAL_TAG, "shipment not found " + shipment.errorMessage);
    		} else {
        		Log.d(Globals.GENERAL_TAG, "shipment found " + shipment.orderNumber );

        		if(titleView != null){
        			titleView.setText(shipment.orderNumber);
        		}
        		
        		Button addWatch = (Button) layout.findViewById(R.id.btnAdd); 
        		if(addWatch != null){
        			addWatch.setText(shipment.onWatchList ? "Remove from Watch List" : "Add to Watch List");
        		}
        		
    			if(shipment.statusDisplay != null){
    				// getLLayout appends a titled section to the scroll panel right away, so
    				// sections appear in the order they are created here.
    				LinearLayout lOrderStatus = getLLayout("Order Status");
    				addTextView(lOrderStatus, shipment.statusDisplay);
    			}

    			LinearLayout ll = getLLayout("General Info");

    			ll.addView(getGeneralLayout("Date", shipment.orderDate));
    			ll.addView(getLine());
    			ll.addView(getGeneralLayout("Shipper", shipment.orderByName));
    			ll.addView(getLine());
    			ll.addView(getGeneralLayout("Weight", shipment.piecesWeight));
    			ll.addView(getLine());
    			ll.addView(getGeneralLayout("Refer", shipment.reference));
    			ll.addView(getLine());
    			ll.addView(getGeneralLayout("Contents", shipment.contents));
    			ll.addView(getLine());
    			ll.addView(getGeneralLayout("Service", shipment.serviceName));
    			
    			if(shipment.pickupAddress != null){
    				LinearLayout lPickup = getLLayout("Pickup");
    				addTextView(lPickup, shipment.pickupAddress);
    			}
    			if(shipment.deliveryAddress != null){
    				LinearLayout lDelivery = getLLayout("Delivery");
    				addTextView(lDelivery, shipment.deliveryAddress);
    			}
    			if(shipment.itineraryItems != null && shipment.itineraryItems.size() > 0){
    				LinearLayout lItinerary = getLLayout("Itinerary");
    				for(int i=0;i < shipment.itineraryItems.size();i++){
            			ItineraryItem ii = shipment.itineraryItems.get(i);
            			lItinerary.addView(getItenaryLayout(ii));
            			// Separators go between items only, never after the last one. The same
            			// pattern is used for flights and references.
            			if(i+1 != shipment.itineraryItems.size()){
                			lItinerary.addView(getLine());
            			}
    				}
    			}
    			if(shipment.flightItems != null && shipment.flightItems.size() > 0){
    				LinearLayout lFlights = getLLayout("Flights");
    				for(int i=0;i < shipment.flightItems.size();i++){
            			FlightItem fi = (FlightItem)shipment.flightItems.get(i);
    					lFlights.addView(getFlightLayout(fi));
            			if(i+1 != shipment.flightItems.size()){
                			lFlights.addView(getLine());
            			}
    				}
    			}
    			// The References section is always created; it shows a placeholder text when the
    			// list is empty or null.
    			LinearLayout lReferences = getLLayout("References");
    			if(shipment.references != null && shipment.references.size() > 0){
    				for(int i=0;i < shipment.references.size();i++){
            			ReferenceItem ri = shipment.references.get(i);
            			lReferences.addView(getReferenceLayout(ri));
            			if(i+1 != shipment.references.size()){
                			lReferences.addView(getLine());
            			}
    				}
    			} else {
					addTextView(lReferences, "(no references)");
    			}	
    			LinearLayout buttonLayout = (LinearLayout) layout.findViewById(R.id.watchActPanel);
    			buttonLayout.setVisibility(View.VISIBLE);
    		}
		}
    }
    
    /**
     * Null or blank values add nothing. Each shown value is wrapped in a padded LinearLayout
     * inside the given parent.
     */
    private void addTextView(ViewGroup layout, String value){
    	if(value != null && value.trim().length() > 0){
        	LinearLayout llo = new LinearLayout(this);
        	llo.setPadding(5, 3, 0, 0);
        	layout.addView(llo);
	    	TextView tv = (TextView) getLayoutInflater().inflate(R.layout.text_view, layout, false);
	    	tv.setText(value);
	    	llo.addView(tv);
    	}
    	
    }
    
    private View getLine(){
    	// The view is inflated against the activity layout with attachToRoot false, so layout
    	// params resolve but the caller decides where to add it.
    	return getLayoutInflater().inflate(R.layout.separator, layout, false);
    }
    
    private LinearLayout getLLayout(String label){
    	LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.container, layout, false);
    	scrollView.addView(lLayout);
    	TextView tView = (TextView) lLayout.findViewById(R.id.container_name);
    	tView.setText(label);
    	return (LinearLayout) lLayout.findViewById(R.id.container_block);
    }

    /**
     * Returns a row showing the active date, starting at now. Its button opens a date picker,
     * which then opens a time picker. The time listener combines the stored day with the picked
     * hour and minute and writes the result to podDate or pickupDate and to the label.
     */
    private LinearLayout getSelectDatePanel(final boolean pod){
    	LinearLayout dLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.select_date_layout, layout, false);
    	final TextView tView = (TextView) dLayout.findViewById(R.id.date_set);
    	
    	if(pod){
    		podDate = new Date();
    	} else {
    		pickupDate = new Date();
    	}
    	tView.setText(Globals.getFormatter().format(pod ? podDate : pickupDate));
    	Button button = (Button) dLayout.findViewById(R.id.setDateButton);
    	
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay,
					int minute) {
				// The calendar starts from now and only year, month, day, hour and minute are set.
				// Seconds and milliseconds therefore come from the moment the time was picked.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.set(Calendar.YEAR, selectedYear);
				cal.set(Calendar.MONTH, selectedMonth);
				cal.set(Calendar.DAY_OF_MONTH, selectedDay);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				if(pod){
					podDate = cal.getTime();
					tView.setText(Globals.getFormatter().format(podDate));
				} else {
					pickupDate = cal.getTime();
					tView.setText(Globals.getFormatter().format(pickupDate));
				}
			}
		};
    	
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);

    	final DatePickerDialog dpd = new DatePickerDialog();
    	dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year,
					int month, int day) {
				selectedMonth = month;
				selectedDay = day;
				selectedYear = year;
				// The time picker opens only after a date is chosen, so the selected fields are
				// filled before onTimeSet reads them.
				timePickerDialog.show(getSupportFragmentManager(), "timepicker");
			}
		});
    	
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show(getSupportFragmentManager(), "datepicker");
			}
		});

    	
    	return dLayout;
    }
    
    private LinearLayout getGeneralLayout(String label, String value){
    	LinearLayout gLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.general_layout, layout, false);
    	TextView labelView = (TextView) gLayout.findViewById(R.id.general_label);
    	labelView.setText(label);
    	TextView valueView = (TextView) gLayout.findViewById(R.id.general_value);
    	valueView.setText(value);
    	return gLayout;
    }

    private RelativeLayout getItenaryLayout(ItineraryItem ii){
    	RelativeLayout iLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.itenary_layout, layout, false);
    	if(ii != null){
        	TextView valueView = (TextView) iLayout.findViewById(R.id.itenary_text);
        	valueView.setText(ii.stepName);
        	if(ii.isCompleted){
            	ImageView imageView = (ImageView) iLayout.findViewById(R.id.isok);
            	imageView.setVisibility(View.VISIBLE);
        	}
    	}
    	return iLayout;
    }

    private RelativeLayout getReferenceLayout(ReferenceItem ri){
    	RelativeLayout rLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.reference_layout, layout, false);
    	if(ri != null){
        	TextView label = (TextView) rLayout.findViewById(R.id.ref_label);
        	label.setText(ri.name);
        	TextView value = (TextView) rLayout.findViewById(R.id.ref_value);
        	value.setText(ri.value);
    	}
    	return rLayout;
    }

    private RelativeLayout getChargesLayout(ChargeItem ci){
    	// Uses the same row layout as references. The value shows the amount followed by the
    	// currency id.
    	RelativeLayout rLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.reference_layout, layout, false);
    	if(ci != null){
        	TextView label = (TextView) rLayout.findViewById(R.id.ref_label);
        	label.setText(ci.Name);
        	TextView value = (TextView) rLayout.findViewById(R.id.ref_value);
        	value.setText(ci.Amount + " " + ci.CurrencyID);
    	}
    	return rLayout;
    }

    private LinearLayout getFlightLayout(FlightItem fi){
    	LinearLayout fLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.flights_layout, layout, false);
    	if(fi != null){
        	TextView mainDetails = (TextView) fLayout.findViewById(R.id.flightMainDetails);
        	mainDetails.setText(fi.MasterTextLabel);
        	TextView details = (TextView) fLayout.findViewById(R.id.flightDetails);
        	details.setText(fi.DetailTextLabel);
    	}
    	return fLayout;
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_refresh_only, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	    switch (item.getItemId()) {
        case R.id.action_refresh:
            // Refetches this shipment by user and order number. CNWIsraelTask delivers the reply
            // to onAfterExecute(Object), which redraws the screen with the fetched shipment. With
            // no shipment found there is nothing to refetch.
            if(shipment != null){
                TaskParam tp = new TaskParam("/shipment/" + Globals.userGUID + "/" + shipment.orderNumber, ServerResponse.class, null);
                Globals.executeTask(new CNWIsraelTask((CNWActivity)activity, activity, layout), tp);
            }
        	ret = true;
            break;
	    }
        if(!ret){
            ret = super.onOptionsItemSelected(item);
        }
	    return ret;
	}


	@Override
	public void onAfterExecute(ArrayList<CNWEntity> entities, int screen) {
		// A non-empty result hands its first entity to init through Globals.shipment and redraws.
		// With no entities and ADD_WATCH_SCREEN, the cache is cleared and onResume runs init, which
		// searches the global lists again.
		if(entities != null && entities.size() > 0){
			Globals.shipment = (Shipment)entities.get(0); 
			init();
		} else if(screen == TaskParam.ADD_WATCH_SCREEN){
			shipment = null;
			onResume();
		}
	}

	@Override
	public void refresh() {
	}
	@Override
	public void onAfterExecute(Object result) {
		Log.d(Globals.GENERAL_TAG, "onAfterExecute " + (result == null));
		// A null result is ignored, so the screen stays unchanged.
		if(result == null) return;
		try {
			Log.d(Globals.GENERAL_TAG, "start");
			ServerResponse sr = (ServerResponse)result;
			if(sr != null){
				Log.d(Globals.GENERAL_TAG, "result : " + sr.message + " " + sr.type + " " + sr.shipmentGUID);
				// Type 2 replies are only shown as a long toast, and no state changes.
				if(sr.type == ServerResponse.TYPE_FAILURE){
					Toast.makeText(this, sr.message, Toast.LENGTH_LONG).show();
				} else if(sr.shipment != null){
					Log.d(Globals.GENERAL_TAG, "new shipment status received " + shipment.statusDisplay + " , " + sr.shipment.pickup + " , " + sr.shipment.delivery + " , " + (sr.shipment.statusToUpdate == null ? " null " : sr.shipment.statusToUpdate.name) + " , " + (shipment.statusToUpdate == null ? " null " : shipment.statusToUpdate.name));
					// The old shipment is removed from the pickup list, or from the delivery list
					// if it was not in the pickup list.
					if(!Globals.removeShipmentFromLIst(Globals.pickupShipments, shipment)){
						Globals.removeShipmentFromLIst(Globals.deliveryShipments, shipment);
					}
					// After a POD post, once the returned shipment no longer has POD pending, the
					// screen closes. Otherwise, as after a refresh, the returned shipment is added
					// back to a list and handed to init through Globals.shipment. A pickup that still
					// has a pending status goes to the pickup list; any other pickup or delivery
					// shipment goes to the delivery list.
					if(shipment.statusToUpdate == Statuses.POD && sr.shipment.statusToUpdate != Statuses.POD){
						this.onBackPressed();			
					} else {
						if(sr.shipment.pickup){
							if(sr.shipment.statusToUpdate != null){
								Globals.pickupShipments.add(sr.shipment);
							} else {
								Globals.deliveryShipments.add(sr.shipment);
							}
						} else if(sr.shipment.delivery){
							Globals.deliveryShipments.add(sr.shipment);
						}
						Log.d(Globals.GENERAL_TAG, "set new shipment");
						Globals.shipment = sr.shipment;
						this.init();
					} 
				} else {
					Log.d(Globals.GENERAL_TAG, "shipment not received back, status " + sr.type);
				}
			} 
		} catch(Exception e){
			// Any exception in this handling, such as a failed cast, is only logged, and the
			// screen keeps its current state.
			Log.d(Globals.GENERAL_TAG, "exception : " + e.getMessage());
		}
		
	}

	
}
