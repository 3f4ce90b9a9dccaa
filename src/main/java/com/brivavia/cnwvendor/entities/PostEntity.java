/*
 * Serializable record of one status post for a shipment, also mapped by Jackson with unknown
 * properties ignored. Globals stores lists of these in its local file.
 */
package com.brivavia.cnwvendor.entities;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostEntity implements java.io.Serializable {

	public int postType;
	
	/**
	 * These codes equal the postType values of the matching Statuses constants, so the two can be
	 * compared directly.
	 */
	public static final int POST_TYPE_PICKUP = 210;
	public static final int POST_TYPE_DROP  = 240;
	public static final int POST_TYPE_CUSTOM_CLEARANCE = 300;
	public static final int POST_TYPE_OFD = 320;
	public static final int POST_TYPE_POD = 340;

	public String shipmentNumber;
	public String shipmentGUID;
	public String driverName;
	public String signedBy;
	public String userGUID;
	public String dateStr;
	public String notes;
	public String signatureString;
	public String timeZoneId;
	public String cameraString;
	
	public List<Shipment> shipments;
}
