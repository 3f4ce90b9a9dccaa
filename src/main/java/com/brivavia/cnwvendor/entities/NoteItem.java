/*
 * Holds one note's text, read from the Description child of an XML node or set directly.
 */
package com.brivavia.cnwvendor.entities;

import com.brivavia.cnwvendor.utils.XMLUtils;

import org.w3c.dom.Node;

public class NoteItem implements ShipmentEntityItem {

	public String Description;
	
	public NoteItem() {
		
	}
	
	public NoteItem(Node node) {
		Description = XMLUtils.getValue(node, "Description");
	}
}
