package com.ucweb.union.ads.mediation.adapter.admob;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob banner adapter, chosen by its advertiser id in the placement's config: the banner shows
 * the AdMob banner's view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerAdapterTest {

    @Test
    public void adMobBannerIsShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Built through setup, so the banner gets a created and resumed activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        final List<String> events = new ArrayList<>();
        banner.setAdListener(recorder(events));
        banner.loadAd(AdRequest.newBuilder().pub("NET_BANNER_PUB").build());
        waitFor(() -> !events.isEmpty());
        // Only loaded is expected: the banner is never put in a window here, while BannerAdJobTest
        // also gets showed once it is.
        assertEquals(List.of("loaded"), events);
        assertEquals("admob", banner.advertiser());
        // The AdMob view is two levels down: the banner's first child is a container, and its
        // first child is the AdView.
        assertEquals(com.google.android.gms.ads.AdView.class, ((ViewGroup) banner.getChildAt(0)).getChildAt(0).getClass());
    }

}
