/*
 * Lets the user type a tracking number and opens ShipmentVendorActivity for the shipment the
 * server returns. onCreateView inflates the layout and keeps its panel, and onResume captures the
 * fragment and its activity and calls init, which wires the track button. A press starts a
 * CNWIsraelTask whose spinner sits in that panel. Its reply comes back through
 * onAfterExecute(Object), which stores the shipment in Globals.shipment and starts the screen with
 * its GUID.
 */
package com.brivavia.cnwvendor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.R;
import com.brivavia.cnwvendor.ShipmentVendorActivity;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.util.ArrayList;

public class TrackFragment extends Fragment implements CNWActivity {
	View view;
	Activity activity;
	EditText track;
	CNWActivity cnwActivity;
	Fragment fragment;
	RelativeLayout layout;
	
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> entities, int screen){
		// Only the first entity is used, and only a non-empty result clears the input field; an
		// empty or null list shows the no-results toast.
		if(entities != null && entities.size() != 0){
			track.setText("");
			Log.d(Globals.GENERAL_TAG, "onAfterExecute " + ((entities != null && entities.size() != 0) ? ((Shipment)entities.get(0)).orderNumber : "null") );
		      
		 
				Shipment sh = (Shipment)entities.get(0);
		      if(sh != null && sh.shipmentGUID != null){
		    	  
		    	  Intent in = new Intent(getActivity(), ShipmentVendorActivity.class);
		          in.putExtra("shipmentGUID", sh.shipmentGUID);
		          startActivity(in);
		    	  
		      }else{
		    	  Toast.makeText(getActivity(), R.string.noresults, Toast.LENGTH_LONG).show();
		      }
		     
		}else{
			Toast.makeText(getActivity(), R.string.noresults, Toast.LENGTH_LONG).show();
		}
	}
	  
	 public void refresh(){}

	
	@Override
	public void onResume(){
		super.onResume();
		// These fields are captured for the click listener, which runs later and passes them to
		// the task.
		cnwActivity = this;
		activity = getActivity();
		init();
	}
	  
    @Override 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   
		view = inflater.inflate(R.layout.track, container, false);
		fragment = this;
		layout = (RelativeLayout) view.findViewById(R.id.track_panel);
		return view;
	}
    
    private void init(){
    	// init runs on every resume and sets a new listener each time, which replaces the previous
    	// one.
    	track = (EditText)  view.findViewById(R.id.tracknumber);
    	final Button button = (Button) view.findViewById(R.id.btnTrack);
    	button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
				
				// Surrounding spaces are dropped and an empty entry sends nothing. For example "
				// AB12 " becomes the path /shipment/{userGUID}/AB12, which CNWServerImpl prefixes
				// with Globals.server because it does not start with http.
				String trackingNumber = track.getText().toString().trim();
				if(trackingNumber != null && trackingNumber.length() > 0){
					TaskParam tp = new TaskParam("/shipment/" + Globals.userGUID + "/"  + trackingNumber, ServerResponse.class, null);
					Globals.executeTask(new CNWIsraelTask(cnwActivity , activity , layout), tp);
				}
    		}
    	});
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

		MenuItem item =  menu.findItem(R.id.action_refresh);
		if(item != null){
			// The refresh action is hidden on this tab.
			item.setVisible(false);
		}
		
    }
    
    @Override
    public void onAfterExecute(Object result) {
        // A reply that comes after the tab has left its activity, as when the phone turns, is dropped.
        if (getActivity() == null) return;
        if (result != null && result instanceof ServerResponse) {
            ServerResponse sr = (ServerResponse) result;
            // A ServerResponse with no shipment shows the no-results toast, while a null or
            // non-ServerResponse result is ignored.
            if (sr.shipment != null) {
                Intent in = new Intent(getActivity(), ShipmentVendorActivity.class);
            	Globals.shipment = sr.shipment;
                in.putExtra("shipmentGUID", sr.shipment.shipmentGUID);
                startActivity(in);
            } else {
                Toast.makeText(getActivity(), R.string.noresults, Toast.LENGTH_LONG).show();

            }
        }

    }

}
