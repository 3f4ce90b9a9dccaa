/*
 * Callback contract for screens that start server tasks; the TYPE constants number the vendor
 * screen's tabs in the order they are added.
 */
package com.brivavia.cnwvendor;

import com.brivavia.cnwvendor.entities.CNWEntity;

import java.util.ArrayList;

public interface CNWActivity {
	public static final int TYPE_ACTIVE_PICKUP = 0;
	public static final int TYPE_ACTIVE_DELIVERY = 1;
	public static final int TYPE_TRACK = 2;
	
	public void refresh();
	public void onAfterExecute(ArrayList<CNWEntity> payload,int type);
	void onAfterExecute(Object payload);
}
