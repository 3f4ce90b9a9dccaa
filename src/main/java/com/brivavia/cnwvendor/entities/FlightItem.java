/*
 * Holds a flight entry's two display labels, read from an XML node or filled field by field after
 * the empty constructor.
 */
package com.brivavia.cnwvendor.entities;

import com.brivavia.cnwvendor.utils.XMLUtils;

import org.w3c.dom.Node;

public class FlightItem implements ShipmentEntityItem {

	public String DetailTextLabel;
	public String MasterTextLabel;

	public FlightItem() {
		
	}
	
	public FlightItem(Node node) {
		DetailTextLabel = XMLUtils.getValue(node, "DetailTextLabel");
		MasterTextLabel = XMLUtils.getValue(node, "MasterTextLabel");
	}
}
