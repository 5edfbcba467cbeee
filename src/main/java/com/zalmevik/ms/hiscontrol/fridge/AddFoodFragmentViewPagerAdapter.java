/*
 * Serves the fragments of the given list by index, so the page count and order follow that list;
 * the list is held by reference, not copied.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of AddFood: the given fragments themselves, so their handlers stay reachable.
 */
public class AddFoodFragmentViewPagerAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mList;

	public AddFoodFragmentViewPagerAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
