package com.ucweb.union.ads.mediation.adapter.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A banner waterfall over the third-party networks the config names: the Facebook banner's no-fill
 * fails over to the AdMob banner, whose view the banner shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerAdapterTest {

    @Test
    public void facebookNoFillFailsOverToAdMobBanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        final List<String> events = new ArrayList<>();
        banner.setAdListener(new AdListener() {
            public void onAdClicked(Ad ad) { events.add("clicked"); }
            public void onAdClosed(Ad ad) { events.add("closed"); }
            public void onAdError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdShowed(Ad ad) { events.add("showed"); }
        });
        banner.loadAd(AdRequest.newBuilder().pub("NET_BANNER_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("admob", banner.advertiser());
        assertEquals(com.google.android.gms.ads.AdView.class, ((ViewGroup) banner.getChildAt(0)).getChildAt(0).getClass());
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
