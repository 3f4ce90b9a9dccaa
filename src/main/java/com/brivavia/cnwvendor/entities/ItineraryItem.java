/*
 * One itinerary step mapped from JSON by Jackson, with unknown properties ignored.
 */
package com.brivavia.cnwvendor.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItineraryItem implements ShipmentEntityItem {

	public String stepName;
	public int stepSequence;
	public boolean isCompleted;
}
