/*
 * Supplies pager pages, each a new DragBandView set to the screen width; the parent and position
 * are not used.
 */
package com.solrorex.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.solrorex.LTApplication;
import com.solrorex.view.DragBandView;
import com.solrorex.viewpager.adapter.PagerItemSource;

public class ScreenDataSource implements PagerItemSource {

	private int pageCount;

	public ScreenDataSource(int count) {
		pageCount = count;
	}
	
	@Override
	public View createItemView(ViewGroup parent, int position) {
		DragBandView screen = new DragBandView(LTApplication.getContext());
		screen.setWidth(LTApplication.getScreenWidth(LTApplication.getContext()));
		return screen;
	}

	@Override
	public int getCount() {
		// Two pages more than the count given, e.g. a count of 3 reports 5 items.
		return pageCount + 2;
	}

}
