package com.brivavia.cnwvendor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivavia.cnwvendor.fragments.ShipmentsFragment;
import com.brivavia.cnwvendor.fragments.TrackFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	@Override
	public Fragment getItem(int index) {

		Fragment f = null; 

		switch (index) {

		case 0:
		{
			f = ShipmentsFragment.newInstance(0);
			map.put(0, f);
		}
		break;

		case 1:
		{
			f = ShipmentsFragment.newInstance(1);
			map.put(1, f);
		}
		break;

		case 2: // track
		{
			f = new TrackFragment();
			map.put(2, f);
		}
		break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return 3;
	}

	public Fragment getFragment(int index) {
		return map != null && map.containsKey(index) ? map.get(index) : null;
	}		
}
