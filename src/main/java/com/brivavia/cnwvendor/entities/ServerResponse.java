/*
 * Server reply as mapped by Jackson, with unknown fields ignored, carrying a status type, a
 * message, shipment lists and identifiers. The two-argument constructor sets only type and message
 * and leaves the rest null.
 */
package com.brivavia.cnwvendor.entities;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse {

	public String message;
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAILURE = 2;
	public int type;
	public Shipment shipment;
	public List<Shipment> pickupShipments;
	public List<Shipment> deliveryShipments;
	public List<Shipment> podShipments;
	public String userGUID;
	public String shipmentGUID;

	public ServerResponse() {

	}

	public ServerResponse(int type, String message) {
		this.type = type;
		this.message = message;
	}
}
