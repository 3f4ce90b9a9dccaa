/*
 * Shows a list of shipments for one tab, chosen by an integer type passed in the fragment
 * arguments, and opens ShipmentVendorActivity for the tapped row. onCreateView reads the type and
 * inflates the view. onResume then finds the panel and calls init, which binds a ShipmentsAdapter
 * over the pickup or delivery list held in Globals. When a ServerResponse arrives through
 * onAfterExecute, the global lists are replaced (unless debug is on) and init rebuilds the
 * adapter, so the view must exist before a reply is handled.
 */
package com.brivavia.cnwvendor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.R;
import com.brivavia.cnwvendor.ShipmentVendorActivity;
import com.brivavia.cnwvendor.adapters.ShipmentsAdapter;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.Shipment;

import java.util.ArrayList;
import java.util.List;

public class ShipmentsFragment extends ListFragment implements CNWActivity{
	private ShipmentsAdapter adapter = null;
	int type; 
	View view;
	private RelativeLayout layout;
	
	/**
	 * Stores the type under the "type" key in the arguments bundle, where onCreateView reads it
	 * back, so it survives the fragment being recreated.
	 */
	public static final ShipmentsFragment newInstance(int type) {
		ShipmentsFragment fragment = new ShipmentsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

 
    @Override 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments, type keeps its default of 0.
		if(bundle != null){
			type = bundle.getInt("type");
		}
		view = inflater.inflate(R.layout.shipments_list, container, false);
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// init runs on every resume and builds a new adapter each time, so the list shows whatever
		// Globals holds at that moment.
		layout = (RelativeLayout) view.findViewById(R.id.shipmentspanel);
		init();
		Log.d(Globals.GENERAL_TAG, "type is " + type  + " tag - " + getTag());
	}

	public void init(){
		Log.d(Globals.GENERAL_TAG, "inited with deliveryShipments " + (Globals.deliveryShipments == null ? "null " : Globals.deliveryShipments.size()));
	      List<Shipment> shipments = null;
	      // A type matching neither case leaves shipments null, so no adapter is set and the list
	      // keeps its previous state.
	      switch(type){
	        
	        case TYPE_ACTIVE_PICKUP:
	          shipments = Globals.pickupShipments;
	          break;
	  
	        case TYPE_ACTIVE_DELIVERY:
	          shipments = Globals.deliveryShipments;
	          break;
	        
	      }
	      if(shipments != null){
	    	  adapter = new ShipmentsAdapter(this.view.getContext(), R.layout.listitem, R.id.shipmentitemlabel, shipments, type);
	    	  setListAdapter(adapter);
	      }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
	    super.onListItemClick(l, v, position, id);
	    // The row position indexes the adapter built by init, and a shipment without a GUID is
	    // ignored.
	    Shipment sh = adapter.getShipment(position);
	    if(sh != null && sh.shipmentGUID != null){
	    	Intent in = new Intent(getActivity(), ShipmentVendorActivity.class);
            in.putExtra("shipmentGUID", sh.shipmentGUID);
            startActivity(in);
	    }
	}
	
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> entities, int screen){}
	  
	public void refresh(){}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

		MenuItem item =  menu.findItem(R.id.action_refresh);
		if(item != null){
			// Refresh is shown on this tab, while TrackFragment hides it.
			item.setVisible(true);
		}
		
    }
	
	@Override
    public void onAfterExecute(Object result) {
        // TYPE_FAILURE is the code that CNWIsraelTask also uses for its "Timeout." response.
        if (result != null && result instanceof ServerResponse) {
            ServerResponse sr = (ServerResponse) result;
            if (sr.type == ServerResponse.TYPE_FAILURE) {
                Toast.makeText(getActivity(), "Failed : " + sr.message, Toast.LENGTH_LONG).show();
                
            } else if (sr.userGUID == null) {
                Toast.makeText(getActivity(), "Failed : No user found", Toast.LENGTH_LONG).show();
            
            }else if (!Globals.debug) {
                Globals.deliveryShipments = sr.deliveryShipments;
                Globals.pickupShipments = sr.pickupShipments;
            	init();
            }else if (Globals.debug) {
            	init();
            }
        }

    }

}
