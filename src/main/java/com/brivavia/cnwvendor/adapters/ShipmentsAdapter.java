/*
 * Binds a list of Shipment objects to list rows, inflating the listitem layout when no recycled
 * view is given and filling a panel background and two text views from each shipment. The screen
 * value passed to the constructor decides whether shipments with no status to update are shaded
 * gray.
 */
package com.brivavia.cnwvendor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavia.cnwvendor.R;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;

import java.util.List;

public class ShipmentsAdapter extends ArrayAdapter<Shipment> {

	List<Shipment> shipments;
	Context context;
	int screen;

	public ShipmentsAdapter(Context context, int layoutResourceId, int textViewResourceId, 
			List<Shipment> items, int screen) {
		super(context, layoutResourceId, textViewResourceId, items);
		shipments = items;
		this.screen = screen;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Android passes null when there is no row to recycle. A reused row keeps its old content,
		// so each call sets every field below, including the background in both branches.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem, null);
		}

		// A position outside the list throws IndexOutOfBoundsException. A null entry returns the
		// row as inflated or recycled, with nothing reset.
		Shipment shipment = shipments.get(position);
		if (shipment != null) {

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.shipmentitempanel);

			// On screen 1, entries that have no status to update are shown in gray
			if (screen == 1 && shipment.statusToUpdate == null) {
				Log.d(Globals.GENERAL_TAG, "should not be updated " + shipment.orderNumber);
				ll.setBackgroundColor(context.getResources().getColor(R.color.Gray2));
			} else { // else, should be normal
				ll.setBackgroundColor(context.getResources().getColor(R.color.white1));
			}

			TextView sh = (TextView) v.findViewById(R.id.shipmentitemlabel);
			if (sh != null) {
				sh.setText(shipment.masterTextLabel);
			}
			
			TextView shDetails = (TextView) v.findViewById(R.id.shipmentitemdest);
			if (shDetails != null) {
				shDetails.setText(shipment.detailTextLabel);
			}
		}
		return v;
	}

	/**
	 * Returns null only when the adapter was built with a null list; an out-of-range position
	 * still throws.
	 */
	public Shipment getShipment(int position) {
		return shipments != null ? shipments.get(position) : null;
	}
}
