/*
 * Static helpers that pull text content from a DOM tree. They match elements anywhere in a
 * Document by tag name, or direct children of a Node by case-insensitive name. No match yields
 * null.
 */
package com.brivavia.cnwvendor.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	public static NodeList getNodeList(Document doc, String tag) {
		return doc.getElementsByTagName(tag);
	}

	/**
	 * Returns the text of the first element with this tag in document order; text that is empty
	 * after trimming becomes null, e.g. "  " gives null.
	 */
	public static String getValue(Document doc, String innerNodeName) {
		String value = null;
		NodeList nl = getNodeList(doc, innerNodeName);

		if (nl != null && nl.getLength() > 0) {
			Node n = nl.item(0);
			Element elem = (Element) n;

			if (elem != null) {
				value = elem.getTextContent();
			}
		}
		if (value != null && value.trim().length() <= 0) {
			value = null;
		}

		return value;

	}
	
	/**
	 * Searches only direct children, not deeper descendants, stops at the first name match
	 * ignoring case, and turns blank text into null.
	 */
	public static String getValue(Node node, String fieldName) {
		String value = null;

		if (node != null) {
			NodeList list = node.getChildNodes();
			if (list != null && list.getLength() > 0) {
				for (int i = 0; i < list.getLength(); i++) {
					if (list.item(i).getNodeName() != null
							&& list.item(i).getNodeName()
									.equalsIgnoreCase(fieldName)) {
						value = list.item(i).getTextContent();
						break;
					}
				}
			}
		}

		if (value != null && value.trim().length() <= 0) {
			value = null;
		}

		return value;

	}

	/**
	 * Returns the text of the element at this zero-based index, or null when the index is past the
	 * end; unlike the other overloads, blank text is returned as is.
	 */
	public static String getValue(Document doc, String innerNodeName,
			int numberOfItem) {
		String value = null;
		NodeList nl = getNodeList(doc, innerNodeName);

		if (nl != null && nl.getLength() > 0 && nl.getLength() > numberOfItem) {
			Node n = nl.item(numberOfItem);
			Element elem = (Element) n;

			if (elem != null) {
				value = elem.getTextContent();
			}
		}

		return value;

	}
}
