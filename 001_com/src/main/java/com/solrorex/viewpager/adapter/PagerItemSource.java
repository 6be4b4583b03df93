package com.solrorex.viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a WheelPagerAdapter.
 */
public interface PagerItemSource {

	/**
	 * The view must have no parent yet, because the adapter adds it to the container.
	 */
	View createItemView(ViewGroup parent, int position);

	int getCount();
}
