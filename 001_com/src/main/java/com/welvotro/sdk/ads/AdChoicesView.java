/*
 * Keeps one ad-choices view per advertiser string and shows the one that matches the current
 * native ad. The first ad from an advertiser adds that ad's choices view to this frame and caches
 * it. A later ad from the same advertiser reuses the cached view. When the advertiser changes, the
 * other views are hidden. mLastAdn remembers the previous advertiser so a repeat skips the
 * hide/show pass, and the chosen view is always handed back to the ad at the end.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AdChoicesView extends FrameLayout {
    /**
     * Entries are never removed, so a view added once is reused for every later ad whose
     * advertiser() string matches.
     */
    private Map<String, View> mChoiceViewMap = new HashMap<>();

    public AdChoicesView(Context context) {
        this(context, null);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdChoicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Set to null after a null ad, so the next ad always runs the hide/show pass for its cached
     * view.
     */
    private String mLastAdn;
    /**
     * Example: ads from A, then B, then A again. A's view is added; B's view is added after A's is
     * hidden; then A's cached view is shown and B's is hidden.
     */
    public void setNativeAd(final NativeAd nativeAd) {

        if (null == nativeAd) {
            Collection<View> values = mChoiceViewMap.values();
            for (View choiceView: values) {
                choiceView.setVisibility(View.GONE);
            }
            mLastAdn = null;
        } else {
            String advertiser = nativeAd.advertiser();
            View choiceView = mChoiceViewMap.get(advertiser);
            if (null == choiceView) {
                // The first view for an advertiser is added after the others are hidden.
                for (View view : mChoiceViewMap.values()) {
                    view.setVisibility(View.GONE);
                }
                choiceView = nativeAd.getAdChoicesView();
                // If the ad supplies no view, nothing is cached or added, and the null view still
                // reaches setNativeAdToChoiceView below.
                if (null != choiceView) {
                    mChoiceViewMap.put(advertiser, choiceView);
                    addView(choiceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
            } else {
                if (!advertiser.equals(mLastAdn)) {
                    Collection<View> values = mChoiceViewMap.values();
                    for (View view : values) {
                        view.setVisibility(View.GONE);
                    }
                    choiceView.setVisibility(View.VISIBLE);
                }
            }
            mLastAdn = advertiser;
            nativeAd.setNativeAdToChoiceView(choiceView);
        }
    }
}
