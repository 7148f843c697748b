/*
 * Backs a pager with fragments and titles added in pairs through addFragment, so both lists share
 * one index per page. Pages are re-created whenever the data set changes.
 */
package com.telvimex.gj_bus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fragments = new ArrayList<Fragment>();
		this.titles = new ArrayList<String>();
	}

	public void addFragment(Fragment fragment, String title) {
		this.fragments.add(fragment);
		this.titles.add(title);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		if (obj instanceof Fragment) {
			// 프래그먼트 생성하고, 갖고있기(저장소에 담아두고)
			Fragment fragment = (Fragment) obj;
			// Stores the instance the FragmentManager returns, which may be a restored one, so
			// getItem hands out the fragment actually shown.
			this.fragments.set(position, fragment);
		}

		return obj;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged remove and re-create every page.
		return POSITION_NONE;
	}

}
