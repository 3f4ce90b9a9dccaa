/*
 * Marker type with no members that groups the shipment item classes as Serializable list elements.
 */
package com.brivavia.cnwvendor.entities;

public interface ShipmentEntityItem extends java.io.Serializable {

}
