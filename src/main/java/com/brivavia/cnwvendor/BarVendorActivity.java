/*
 * Hosts the main vendor screen: a three-tab action bar kept in step with a ViewPager, plus refresh
 * and logout menu actions. On creation, and again after every successful refresh, init() first
 * resubmits any locally saved unsent entities, then rebuilds the pager adapter, the custom title
 * bar and the tabs. Tab positions double as the CNWActivity TYPE constants, so the listener's
 * switches and the pager index rely on tabs being added in the order pickup, delivery, track.
 * Server replies reach onAfterExecute(Object), which shows failures as toasts and otherwise stores
 * the shipment lists in Globals before rebuilding.
 */
package com.brivavia.cnwvendor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavia.cnwvendor.adapters.TabPagerAdapter;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.PostEntity;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.util.ArrayList;
import java.util.List;

public class BarVendorActivity extends ActionBarActivity implements CNWActivity {
	ViewPager pager; 
	TabPagerAdapter TabAdapter; 
	ActionBar actionBar; 
	TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar);
		init();
	}
	
	/**
	 * Sends all saved entities in one multi-entity POST to /podwithfile. A null list from Globals
	 * means nothing is pending, and only a log line is written. The task gets null as its
	 * CNWActivity argument, with this activity passed only as the second argument.
	 */
	private void reSendEntities(){
		List<PostEntity> entities = Globals.getEntities(this);
		if (entities!=null){
			Log.d(Globals.GENERAL_TAG, "found " + entities.size() + " unsend entities");
			
			TaskParam tp = new TaskParam("/podwithfile", ServerResponse.class,null);
			tp.postEntity  = entities;
			tp.mutipleEntities = true;
			tp.httpMethodType = TaskParam.HTTP_METHOD_POST;
			Globals.executeTask(new CNWIsraelTask(null,this,null),tp);
		}else{
			Log.d(Globals.GENERAL_TAG, "unsend entities not found");
		}
	}

	private void init() {
		// Runs before the UI setup, so each refresh that calls init() again also retries pending
		// uploads.
		reSendEntities();
		TabAdapter = new TabPagerAdapter(getSupportFragmentManager());
		
		pager=(ViewPager)findViewById(R.id.pager); 
		// Swiping selects the matching tab, and onTabSelected moves the pager the other way, so
		// the two stay in step whichever one the user touches.
		pager.setOnPageChangeListener(
			new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// When swiping between pages, select the
					// corresponding tab.
					actionBar = getSupportActionBar();
					actionBar.setSelectedNavigationItem(position);
				}
			});
		pager.setAdapter(TabAdapter); 
		actionBar = getSupportActionBar(); 
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflator.inflate(R.layout.actionbar, null);
	    // The built-in title is hidden above, so this TextView from the custom bar is kept in
	    // titleView for onTabSelected to show the current tab's name.
	    titleView = (TextView)v.findViewById(R.id.title);
	        	
		actionBar.setCustomView(v);
		//Enable Tabs on Action Bar 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); 

		//Create Listener for Tabs 
		  ActionBar.TabListener tabListener = new ActionBar.TabListener(){ 
		   @Override 
		   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) { 
			   // Each tab's custom view comes from R.layout.tab, set in createTab. Unselecting
			   // restores the gray icon for that position.
			   TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_to_open_title);
				 if ( textView != null ) {
					 switch(tab.getPosition()){
					 	case TYPE_ACTIVE_PICKUP:
					 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_gray, 0, 0);
					 		break;
					 	case TYPE_ACTIVE_DELIVERY:
					 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_gray, 0, 0);
					 		break;
					 	case TYPE_TRACK:
					 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.track_gray, 0, 0);
					 		break;
					 }
				 }
		   } 
		   
		   @Override 
		   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) { 
		    //Switch to view associated with selected tab 
			   pager.setCurrentItem(tab.getPosition());
			   TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_to_open_title);
			   if ( textView != null ) {
				 // Positions are compared to the TYPE constants, which works because createTab
				 // adds tabs as 0 pickup, 1 delivery, 2 track. For example, selecting the middle
				 // tab gives position 1, the selected orders icon and the active_delivery title.
				 switch(tab.getPosition()){
				 	case TYPE_ACTIVE_PICKUP:
				 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_selected, 0, 0);
				 		
				 		if (titleView!=null)
				 			titleView.setText(R.string.active_pickup);
				 		break;
				 	case TYPE_ACTIVE_DELIVERY:
				 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_selected, 0, 0);
				 		if (titleView!=null)
				 			titleView.setText(R.string.active_delivery);
				 		break;
				 	case TYPE_TRACK:
				 		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.track_selected, 0, 0);
				 		if (titleView!=null)
				 			titleView.setText(R.string.track);
				 		break;
				 }
			   }
			   getSupportActionBar().setTitle(tab.getText());
		   } 

		   @Override 
		   public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) { 

		   } 
		  }; 
		  
		  // init() can run several times on this activity, so the old tabs are removed first.
		  // Without this, each refresh would append another set of three.
		  if(actionBar!=null)
			  actionBar.removeAllTabs();
		  
		  createTab(actionBar, tabListener, TYPE_ACTIVE_PICKUP);
		  createTab(actionBar, tabListener, TYPE_ACTIVE_DELIVERY);
		  createTab(actionBar, tabListener, TYPE_TRACK);
		
	}

	/**
	 * Adds a tab wired to the shared listener, then fills its custom view's label and gray icon
	 * according to type. A type outside the three constants adds a tab whose label is left unset.
	 */
	public void createTab(ActionBar actionBar, ActionBar.TabListener tabListener, int type) {
		ActionBar.Tab tab = actionBar.newTab()
								 .setTabListener(tabListener);
	
		tab.setCustomView(R.layout.tab);
		getSupportActionBar().addTab(tab);
		
		 TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_to_open_title);
		  if ( textView != null ) {
		    switch(type){
		    case TYPE_ACTIVE_PICKUP:
		   	  textView.setText(R.string.active_pickup);
		   	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_gray, 0, 0);
		  	  break;
		    case TYPE_ACTIVE_DELIVERY:
			   	  textView.setText(R.string.active_delivery);
			   	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.activeorders_gray, 0, 0);
		    	  break; 
		  
		    case TYPE_TRACK:
		   	  textView.setText(R.string.track);
		   	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.track_gray, 0, 0);
		  	  break;
		    }  
		 }
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
        // Reloads vendor data only when a non-blank userGUID is saved in preferences. Otherwise
        // the click does nothing but is still reported as handled. The task gets this activity and
        // the shipment panel layout.
        case R.id.action_refresh:
        	Log.d(Globals.GENERAL_TAG, "refresh clicked ");
    		String userGUID = Globals.getPreferencesValue(this, "userGUID");
    		if (userGUID!=null && userGUID.trim().length()>0){
    			RelativeLayout layout = (RelativeLayout) findViewById(R.id.shipmentpanel);
    			
    			TaskParam tp = new TaskParam("/vendor/"+userGUID, ServerResponse.class,null);
    			Globals.executeTask(new CNWIsraelTask(this,this,layout),tp);
    		}
        	break;
        case R.id.action_menu:
        	// Id 100 is the one onCreateDialog builds the logout confirmation for.
        	showDialog(100);
        	break;
			default:
				return super.onOptionsItemSelected(item);
        } 
        
        return true;
    }  

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than 100.
        Dialog dialogDetails = null;
         
        switch(id) {
        case 100:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            builder.setTitle(getResources().getString(R.string.logout));
             
            builder.setMessage(getResources()
            							.getString(R.string.logoutmessage));
            final Activity activity = this;
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// forget the logged-in user
                	Globals.removePreferencesValue(activity, "userGUID");
                	Globals.removePreferencesValue(activity, "driverName");
                	// Only this screen closes; no login screen is started here. On the next
                	// launch, the splash screen finds no saved userGUID and opens login.
                	finish();                	
                }

            });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogDetails = builder.create();
            break;
        }
         
        return dialogDetails;
    }
	/**
	 * This screen acts only on the Object callback; this list form and refresh() do nothing.
	 */
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> payload, int type) {
		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void onAfterExecute(Object result) {
		// A null or non-ServerResponse result is ignored with no message, whereas the splash and
		// login screens treat it as a failed login.
		if (result!=null && result instanceof ServerResponse){
			ServerResponse sr = (ServerResponse)result;
			if (sr.type == ServerResponse.TYPE_FAILURE){
				Toast.makeText(this, "Failed : "+sr.message, Toast.LENGTH_LONG).show();
			}else{			
				if (sr.userGUID==null){
					Toast.makeText(this, "Failed : No user found", Toast.LENGTH_LONG).show();
				}else{
					// Outside debug mode, the fresh pickup and delivery lists replace the global
					// ones before init() rebuilds the pager. In debug mode the tabs are rebuilt
					// and the lists are left as they were.
					if (!Globals.debug){
						Globals.deliveryShipments = sr.deliveryShipments;
						Globals.pickupShipments = sr.pickupShipments;
						init();
					}else if (Globals.debug){
						init();
					}		
				}
			}
		}
	}
}
