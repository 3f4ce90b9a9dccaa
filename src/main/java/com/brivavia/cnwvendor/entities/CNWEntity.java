/*
 * Marker type with no members that makes implementing entities Serializable.
 */
package com.brivavia.cnwvendor.entities;

public interface CNWEntity extends java.io.Serializable {

}
