/*
 * Shows the user's recent deliveries as a list and opens a shipment detail screen for a tapped
 * row. The list is fetched in onResume, stored in shipments by onAfterExecute and bound to an
 * adapter by init(). Once stored, later resumes reuse it without fetching again.
 */
package com.brivavia.cnwvendor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivavia.cnwvendor.adapters.ShipmentsAdapter;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.tasks.CNWTask;

import java.util.ArrayList;

public class ShipmentsVendorActivity extends ListActivity implements CNWActivity {
	private ShipmentsAdapter adapter = null;
	private RelativeLayout layout;
	
	private ArrayList<Shipment> shipments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipments_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		layout = (RelativeLayout) findViewById(R.id.shipmentspanel);
		// Fetches only when a user GUID is known and nothing is loaded yet. Without a GUID, init()
		// finds no list and the screen stays empty.
		if (Globals.userGUID!=null && shipments==null){
			TaskParam param = new TaskParam(Globals.PATH + "Shipper.svc/rest/GetRecentDeliveries/" + Globals.userGUID, TaskParam.SHIPMENTS_SCREEN);
			CNWTask task = new CNWTask(this,layout);
			task.execute(new TaskParam[]{param});
		}else{
			init();
		}			
	}
	public void init(){
		if (shipments!=null){
			adapter = new ShipmentsAdapter(this, R.layout.listitem, R.id.shipmentitemlabel, shipments, TaskParam.SHIPMENTS_SCREEN);
			setListAdapter(adapter);
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Shipment sh = adapter.getShipment(position);
		// Rows without a shipmentGUID open nothing.
		if (sh!=null && sh.shipmentGUID!=null){
			Intent in = new Intent(this,ShipmentVendorActivity.class);
			in.putExtra("shipmentGUID", sh.shipmentGUID);
			startActivity(in);
		}
			
	}
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> payload,int screen) {
		// An empty or null payload leaves shipments null, so the next resume fetches again.
		if (payload!=null && payload.size()>0){
			Log.d(Globals.GENERAL_TAG, "found "+payload.size()+" shipments");
			shipments = new ArrayList<Shipment>();
			for(CNWEntity entity:payload){
				shipments.add((Shipment)entity);
			}
			init();
		}
	}
	@Override
	public void refresh() {
		
	}
	@Override
	public void onAfterExecute(Object payload) {
		
	}
}
