/*
 * Status a shipment can be moved to, each with a display name and a post type code equal to the
 * matching PostEntity constant.
 */
package com.brivavia.cnwvendor.entities;

public enum Statuses {

	PICKUP("Pickup", 210),		
	DROP("Drop", 240),
	CUSTOM_CLEARANCE("Custom Clearance",	300),
	OFD("Out For Delivery", 320),
	POD("POD", 340);

	public String name;
	public int postType;

	private Statuses(String sName, int sPostType) {
		name = sName;
		postType = sPostType;
	}
}
