/*
 * Holds float x, y coordinates and a last flag, initially false.
 */
package com.brivavia.cnwvendor.utils;

class Point {

	float x, y;
	boolean last;

	public Point() {
		last = false;
	}

	// Print point coordinates
	@Override
	public String toString() {
		return x + ", " + y;
	}
}
