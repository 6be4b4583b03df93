package com.ucweb.union.ads.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The TorroBex adapter, chosen by its advertiser id in the placement's config: it loads through
 * the TorroBex SDK, and its no-fill fails over to the next network of the waterfall.
 */
@RunWith(RobolectricTestRunner.class)
public class TorroBexNativeAdapterTest {

    @Test
    public void torroBexLoadsAndItsNoFillFailsOver() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        NativeAd torrobex = load("TB_PUB");
        assertEquals("torrobex", torrobex.advertiser());

        NativeAd next = load("MIX_PUB");
        assertEquals("union", next.advertiser());
        assertEquals("Solar Charger", next.getNativeAdAssets().getTitle());
    }

    private static NativeAd load(String pub) throws Exception {
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(new AdListener() {
            public void onAdClicked(Ad ad) { events.add("clicked"); }
            public void onAdClosed(Ad ad) { events.add("closed"); }
            public void onAdError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdShowed(Ad ad) { events.add("showed"); }
        });
        ad.loadAd(AdRequest.newBuilder().pub(pub).build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        return ad;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
