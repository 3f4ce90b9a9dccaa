/*
 * Represents one shipment, filled either by Jackson from JSON, with unknown properties ignored, or
 * from XML through two constructors. The Node constructor reads only the identifier and the two
 * labels that ShipmentsAdapter shows. The Document constructor reads the detail fields and builds
 * the flight and charge item lists through getList.
 */
package com.brivavia.cnwvendor.entities;

import com.brivavia.cnwvendor.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shipment implements CNWEntity{

	public String shipmentGUID;
	public String orderByName;
	public String orderDate;
	public String orderNumber;
	public String pickupAddress;
	public String piecesWeight;
	public String reference;
	public String statusDisplay;
	public String serviceName;
	public String contents;
	public String deliveryAddress;

	/**
	 * Null means there is no status to post; ShipmentsAdapter shades such rows gray on screen 1.
	 */
	public Statuses statusToUpdate;
	public String errorMessage;
	public boolean pickup;
	public boolean delivery;

	public Integer pieces;
	public List<String> notes;
	public String customsReleaseRequired;

	public String workflowID;
	public boolean onWatchList;
	/**
	 * Tells Jackson to build each element as a FlightItem, since it cannot instantiate the
	 * interface used as the declared element type.
	 */
	@JsonDeserialize(contentAs = FlightItem.class)
	public List<ShipmentEntityItem> flightItems;
	public List<ShipmentEntityItem> chargeItems;
	public List<ReferenceItem> references;

	public List<ItineraryItem> itineraryItems;

	public String masterTextLabel;
	public String detailTextLabel;

	public Shipment() {

	}

	public Shipment(Node node) {

		if (node != null) {
			shipmentGUID = XMLUtils.getValue(node, "ShipmentGUID");
			masterTextLabel = XMLUtils.getValue(node, "MasterTextLabel");
			detailTextLabel = XMLUtils.getValue(node, "DetailTextLabel");
		}
	}

	public Shipment(Document doc) {

		if (doc != null) {
			errorMessage = XMLUtils.getValue(doc, "ErrorMessage");
			shipmentGUID = XMLUtils.getValue(doc, "ShipmentGUID");
			orderByName = XMLUtils.getValue(doc, "OrderByName");
			orderDate = XMLUtils.getValue(doc, "OrderDate");
			orderNumber = XMLUtils.getValue(doc, "OrderNumber");
			pickupAddress =	XMLUtils.getValue(doc, "PickupAddress");
			piecesWeight =	XMLUtils.getValue(doc, "PiecesWeight");
			reference =	XMLUtils.getValue(doc, "Reference");
			statusDisplay =	XMLUtils.getValue(doc, "StatusDisplay");
			serviceName =	XMLUtils.getValue(doc, "ServiceName");
			contents =	XMLUtils.getValue(doc, "Contents");
			deliveryAddress =	XMLUtils.getValue(doc, "DeliveryAddress");
			workflowID =	XMLUtils.getValue(doc, "WorkflowID");
			String watchVal = XMLUtils.getValue(doc, "OnWatchList");
			// Boolean.valueOf gives true only for "true", ignoring case, so a missing element or
			// any other text gives false.
			onWatchList = Boolean.valueOf(watchVal);

			// Each list is null, not empty, when the document has no matching elements.
			flightItems = getList(doc, "FlightItem");
			chargeItems = getList(doc, "ChargeItem");
		}
	}

	/**
	 * Builds one item per element with the given tag name and picks the item class from the tag.
	 * Zero matching elements yields null, while a tag matching none of the four names yields an
	 * empty list.
	 */
	private List<ShipmentEntityItem> getList(Document doc, String tag) {

		NodeList nList = XMLUtils.getNodeList(doc, tag);

		if (nList != null && nList.getLength() > 0) {

			List<ShipmentEntityItem> list = new ArrayList<ShipmentEntityItem>();

			for (int i = 0; i < nList.getLength(); i++) {

				Node n = nList.item(i);

				if (tag.equals("FlightItem")) {
					list.add(new FlightItem(n));
				} else if (tag.equals("ReferenceItem")) {
					list.add(new ReferenceItem(n));
				} else if (tag.equals("ChargeItem")) {
					list.add(new ChargeItem(n));
				} else if (tag.equals("NoteItem")) {
					list.add(new NoteItem(n));
				}
			}

			return list;
		}

		return null;
	}

}
