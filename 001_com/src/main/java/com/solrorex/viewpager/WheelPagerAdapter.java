package com.solrorex.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.viewpager.adapter.PagerItemSource;

/**
 * Pager adapter whose pages come from a PagerItemSource.
 */
public class WheelPagerAdapter extends PagerAdapter {

	private final PagerItemSource source;

	public WheelPagerAdapter(PagerItemSource source) {
		this.source = source;
	}

	@Override
	public int getCount() {
		return source.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity compare is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = source.createItemView(container, position);
		// The adapter adds the page to the container itself; destroyItem removes it again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view that instantiateItem returned.
		container.removeView((View) object);
	}
}
