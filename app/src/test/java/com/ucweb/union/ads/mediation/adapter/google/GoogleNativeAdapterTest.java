package com.ucweb.union.ads.mediation.adapter.google;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob native adapter, chosen by its advertiser id in the placement's config: the ad hands out
 * the AdMob native ad's media view.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleNativeAdapterTest {

    @Test
    public void adMobNativeHandsOutItsMediaView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        ad.loadAd(AdRequest.newBuilder().pub("NET_NATIVE_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("admob", ad.advertiser());
        assertEquals(com.google.android.gms.ads.formats.MediaView.class, ad.getRealMediaView().getClass());
    }

}
