/*
 * Holds one charge read from an XML node: an amount, a currency identifier and a name.
 */
package com.brivavia.cnwvendor.entities;

import com.brivavia.cnwvendor.utils.XMLUtils;

import org.w3c.dom.Node;

public class ChargeItem implements ShipmentEntityItem {

	public Double Amount;
	public String CurrencyID;
	public String Name;

	public ChargeItem() {
		
	}
	
	public ChargeItem(Node node) {
		// If the Amount text is missing or is not a number, the exception is printed and Amount
		// stays null, while the other two fields are still read.
		try {
			Amount = Double.parseDouble(XMLUtils.getValue(node, "Amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		CurrencyID = XMLUtils.getValue(node, "CurrencyID");
		Name = XMLUtils.getValue(node, "Name");
	}
}
