/*
 * Decides at start-up whether a saved login is still usable. With a stored userGUID it requests
 * /vendor/<guid>; otherwise it opens the login screen at once. Each callback branch either
 * forwards to BarVendorActivity on success or to LoginVendorActivity, often flagged expired, and
 * then finishes this screen so back navigation does not return here.
 */
package com.brivavia.cnwvendor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.entities.User;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.util.ArrayList;

public class SplashVendorActivity extends Activity implements CNWActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        String userGUID = Globals.getPreferencesValue(this, "userGUID");
        if (userGUID!=null && userGUID.trim().length()>0){
        	TaskParam tp = new TaskParam("/vendor/"+userGUID, ServerResponse.class,null);
        	Globals.executeTask(new CNWIsraelTask(this,this,null),tp);
        }else{
        	Intent in = new Intent(this,LoginVendorActivity.class);
        	startActivity(in); 
        	finish();
        }
    }
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> payload, int type) {
		if (payload!=null && payload.size()>0){
			User u = (User)payload.get(0);
			if (!Globals.debug){
				Globals.userGUID = u.userGUID;
			}
			if (Globals.userGUID!=null){
				Intent in = new Intent(this,BarVendorActivity.class);
				startActivity(in);
				finish();
			}else{
				Intent in = new Intent(this,LoginVendorActivity.class);
	    		startActivity(in);
	    		finish();
	    	}
		}else{
			// An empty reply sends the user to login flagged expired, while a user with a null
			// GUID goes there without the flag.
			Intent in = new Intent(this,LoginVendorActivity.class);
			in.putExtra("expired", true);
    		startActivity(in);
    		finish();
    	}
	}
	@Override
	public void refresh() {
		
	}
	@Override
	public void onAfterExecute(Object result) {
		// Stays false for null, non-ServerResponse, failed or GUID-less replies, and each of those
		// falls through to the expired login below.
		boolean loggedIn = false;
		if (result!=null && result instanceof ServerResponse){
			ServerResponse sr = (ServerResponse)result;
			if (sr.type != ServerResponse.TYPE_FAILURE){			
				if (sr.userGUID!=null){
					if (!Globals.debug) {
						// The fetched lists are put into Globals before the vendor screen starts,
						// the same way BarVendorActivity stores them after a refresh.
						Globals.pickupShipments = sr.pickupShipments;
						Globals.deliveryShipments = sr.deliveryShipments;
						loggedIn = true;
	        			Globals.userGUID = sr.userGUID;
	        			if (Globals.userGUID!=null){
	            			Intent in = new Intent(this,BarVendorActivity.class);
	                		startActivity(in);
	                		finish();
	        			}
					}else if (Globals.debug){
						loggedIn = true;
		    			Intent in = new Intent(this,BarVendorActivity.class);
		        		startActivity(in);
		        		finish();                			
					}
				}
			}
		}
		if (!loggedIn){
			Intent in = new Intent(this,LoginVendorActivity.class);
			in.putExtra("expired", true);
    		startActivity(in);
    		finish();        						
		}		
	}
}
