/*
 * Supplies three pages to a view pager, chosen by index constants on CNWActivity: a pickup
 * shipment list, a delivery shipment list and a tracking page. Each fragment that getItem builds
 * is stored in a map under its index, so getFragment can return it later.
 */
package com.brivavia.cnwvendor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.fragments.ShipmentsFragment;
import com.brivavia.cnwvendor.fragments.TrackFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Holds the latest fragment built for each index; a later getItem call for the same index
	 * replaces the entry.
	 */
	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	@Override
	public Fragment getItem(int index) {

		Fragment f = null; 

		switch (index) {

		case CNWActivity.TYPE_ACTIVE_PICKUP:
		{
			f = ShipmentsFragment.newInstance(CNWActivity.TYPE_ACTIVE_PICKUP);
			map.put(CNWActivity.TYPE_ACTIVE_PICKUP, f);
		}
		break;

		case CNWActivity.TYPE_ACTIVE_DELIVERY:
		{
			f = ShipmentsFragment.newInstance(CNWActivity.TYPE_ACTIVE_DELIVERY);
			map.put(CNWActivity.TYPE_ACTIVE_DELIVERY, f);
		}
		break;

		case CNWActivity.TYPE_TRACK:
		{
			f = new TrackFragment();
			map.put(CNWActivity.TYPE_TRACK, f);
		}
		break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * Returns null for any index that getItem has not built yet.
	 */
	public Fragment getFragment(int index) {
		return map != null && map.containsKey(index) ? map.get(index) : null;
	}		
}
