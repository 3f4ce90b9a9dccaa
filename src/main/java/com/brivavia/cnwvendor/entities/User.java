/*
 * Holds a user's identifier and names read from an XML document. The error field receives any
 * ErrorMessage element. A null document leaves every field null.
 */
package com.brivavia.cnwvendor.entities;

import com.brivavia.cnwvendor.utils.XMLUtils;

import org.w3c.dom.Document;

public class User implements CNWEntity {

	public String userGUID;
	public String firstName;
	public String lastName;

	public String error;

	public User() {

	}

	public User(Document doc) {

		if (doc != null) {
			error = XMLUtils.getValue(doc, "ErrorMessage");
			firstName = XMLUtils.getValue(doc, "FirstName");
			lastName = XMLUtils.getValue(doc, "LastName");
			userGUID = XMLUtils.getValue(doc, "UserGUID");
		}
	}
}
