package com.ucweb.union.ads.mediation.adapter;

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
 * The TorroBex adapter, chosen by its advertiser id in the placement's config: it loads through
 * the TorroBex SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TorroBexNativeAdapterTest {

    @Test
    public void torroBexLoads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        ad.loadAd(AdRequest.newBuilder().pub("TB_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("torrobex", ad.advertiser());
    }

}
