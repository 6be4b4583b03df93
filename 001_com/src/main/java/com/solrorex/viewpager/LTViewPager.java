package com.solrorex.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager with its own page listener type, a jump without animation (switchToItem) and a cap on
 * the time a page slide takes.
 */
public class LTViewPager extends ViewPager {

	public interface ViewPagerListener {
		void onPageScrollStateChanged(int state);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	/**
	 * Stays -1 until setFullPageSlideMaxTime is called. CappedScroller is only installed by that
	 * call, so it never reads the unset value.
	 */
	private int fullPageSlideMaxTime = -1;

	public LTViewPager(Context context) {
		super(context);
	}

	public LTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds a listener and never replaces one, so each call adds another wrapper and earlier
	 * listeners keep firing.
	 */
	public void setOnPageChangeListener(final ViewPagerListener listener) {
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public void switchToItem(int item, boolean smooth) {
		setCurrentItem(item, smooth);
	}

	/**
	 * A settling slide takes at most this many milliseconds. ViewPager keeps its scroller private,
	 * so a capped one is put in its place.
	 */
	public void setFullPageSlideMaxTime(int maxTime) {
		fullPageSlideMaxTime = maxTime;
		try {
			// Looked up by ViewPager's internal field name. If the field is not found, the
			// exception is printed and the default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// Each call installs a new scroller. The cap is read at every scroll, so a later call
			// also changes it.
			field.set(this, new CappedScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class CappedScroller extends Scroller {
		CappedScroller(Context context) {
			// A null interpolator gives Scroller's default one.
			super(context, null);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Durations above the cap are cut; e.g. with a cap of 200, a 450 ms slide takes 200
			// ms.
			super.startScroll(startX, startY, dx, dy, Math.min(duration, fullPageSlideMaxTime));
		}
	}
}
