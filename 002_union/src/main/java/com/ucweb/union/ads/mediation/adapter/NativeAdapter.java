/*
 * Base for native ads, which hand their content to the caller as NativeAdAssets plus views rather
 * than showing themselves. The caller binds these views, registers them for clicks and unbinds
 * them. show is an empty override here, and getScaleType turns a per-slot setting into an
 * ImageView scale type.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.base.service.ServiceLocator;

public abstract class NativeAdapter extends AdAdapter {
    public NativeAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }

    @Override
    public void show() {
    }

    public abstract NativeAdAssets getAssets();

    public abstract View getOverlayView();
    public abstract View getContentView();
    public abstract void enableLocalBroadcast();
    public abstract void disableLocalBroadcast();

    public abstract void bindView(View containerView);
    public abstract void unbindView(View containerView);
    public abstract void registerView(ViewGroup containerView, View... clickableViews);

    /**
     * Empty hook; subclasses override it if they react to a change of page number.
     */
    public void onPageNoChanged(String pageNo) {}

    public boolean isCustomLayout() {
        return false;
    }

    public final ImageView.ScaleType getScaleType() {
        // The key is "scale_type" directly followed by the config's slotId, with no separator. A
        // missing entry gives -1, which falls to FIT_XY like any value outside 0 to 7, the same
        // result as 1.
        switch (ServiceLocator.get(AdDatabase.class).getInt("scale_type" + adnEntry.getString("slotId"), -1)) {
            case 0:
                return ImageView.ScaleType.MATRIX;
            case 1:
                return ImageView.ScaleType.FIT_XY;
            case 2:
                return ImageView.ScaleType.FIT_START;
            case 3:
                return ImageView.ScaleType.FIT_CENTER;
            case 4:
                return ImageView.ScaleType.FIT_END;
            case 5:
                return ImageView.ScaleType.CENTER;
            case 6:
                return ImageView.ScaleType.CENTER_CROP;
            case 7:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }
}
