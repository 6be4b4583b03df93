package com.ucweb.union.ads.union.dsp;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.statistic.log.StatEvent;
import com.ucweb.union.ads.common.web.WebUrlHandler;
import com.ucweb.union.ads.common.web.WebViewComponent;
import com.ucweb.union.ads.common.web.WebViewHelper;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.welvotro.sdk.ads.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * A union HTML ad: its JS tag shown in a WebView; ready when the page has finished.
 */
public final class AdsUnionHelper extends UnionAd {
    private static final String TAG = AdsUnionHelper.class.getSimpleName();

    /**
     * The same NativeAdItem as source.ad.
     */
    public final NativeAdItem adInfo;
    public final Mediator mediator = new Mediator();
    private final List<String> resourceUrls = new ArrayList<>();

    public AdsUnionHelper(UnionAdSource source, Callback callback) {
        super(source, callback);
        adInfo = source.ad;
    }

    @Override
    public void load() {
        // load() never reports success here; onLoaded comes later from mediator.onPageFinished.
        WebViewComponent component = WebViewHelper.createForHtml(adInfo.getJstag(), new WebUrlHandler(this), null);
        // Without a component there is no view, so this is reported as NO_FILL.
        if (component == null) {
            callback.onFailed(AdError.NO_FILL);
            return;
        }
        view = component.webView;
    }

    public static void markResourcesLoaded(AdsUnionHelper helper) {
    }

    public static int pxToDp(int px) {
        // Rounds to the nearest dp: with density 2.0, 75 px gives 37.5, which rounds to 38.
        return Math.round(px / AdUtils.resources().getDisplayMetrics().density);
    }

    public static String getTag() {
        return TAG;
    }

    public static List<String> getResourceUrls(AdsUnionHelper helper) {
        return helper.resourceUrls;
    }

    public final class Mediator {
        public void sendEvent(String eventId, StatEvent event) {
            AdUtils.peg(eventId, event);
        }

        /**
         * Repeated page-finished calls are ignored, so onLoaded reaches the callback at most once.
         */
        private boolean finished;

        public void onPageFinished() {
            if (finished) {
                return;
            }
            finished = true;
            callback.onLoaded(AdsUnionHelper.this);
        }
    }
}
