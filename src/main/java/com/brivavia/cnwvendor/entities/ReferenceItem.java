/*
 * Holds a reference as a name and value pair.
 */
package com.brivavia.cnwvendor.entities;

import org.w3c.dom.Node;

public class ReferenceItem implements ShipmentEntityItem {

	public String name;
	public String value;
	
	public ReferenceItem() {
		
	}
	
	public ReferenceItem(Node node) {
		
	}
}
