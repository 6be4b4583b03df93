/*
 * Hosts the media view of whichever native ad is set, keeping one child per view name (advertiser
 * plus view class) and switching between the children by visibility rather than removing them.
 * setNativeAd picks or adds the matching child and records it as the last one shown. It then lets
 * the ad bind into that child with the stored config.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 子view可以跟随显示、隐藏，根据配置项可以播放视频。
 */
public class MediaView extends FrameLayout {
    /**
     * Keyed by NativeAd.getRealMediaViewName; entries and children are only ever added here, never
     * removed.
     */
    private Map<String, View> mMediaViewMap = new HashMap<>();
    /**
     * Name used by the last call; it is null after a null ad, so the next known name is shown
     * again.
     */
    private String mLastAdnViewName;
    private MediaViewConfig mMediaViewConfig;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultBackGround(Drawable defaultDrawable) {
        setBackgroundDrawable(defaultDrawable);
    }

    /**
     * 此方法必须在setNativeAd调用之前调用，会影响nativeAd广告的播放配置。
     */
    public void setMediaViewConfig(MediaViewConfig config) {
        mMediaViewConfig = config;
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            // A null ad hides every cached child but leaves it attached.
            for (View view : mMediaViewMap.values()) {
                view.setVisibility(View.GONE);
            }
            mLastAdnViewName = null;
        } else {
            String adnViewName = nativeAd.getRealMediaViewName();
            View realMediaView = mMediaViewMap.get(adnViewName);
            // First time this view name is seen: the other cached views are hidden and the ad's
            // view is cached and added at full size.
            if (realMediaView == null) {
                for (View view : mMediaViewMap.values()) {
                    view.setVisibility(View.GONE);
                }
                // The view is fetched from the controller a second time, and this instance is the
                // one cached; a null view is not cached and yields the name "".
                realMediaView = nativeAd.getRealMediaView();
                if (realMediaView != null) {
                    mMediaViewMap.put(adnViewName, realMediaView);
                    addView(realMediaView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
            } else if(!adnViewName.equals(mLastAdnViewName)){
                for (View view : mMediaViewMap.values()) {
                    view.setVisibility(View.GONE);
                }
                realMediaView.setVisibility(View.VISIBLE);
            }
            mLastAdnViewName = adnViewName;
            nativeAd.setNativeAdToMediaView(realMediaView, mMediaViewConfig);
        }
    }
}
