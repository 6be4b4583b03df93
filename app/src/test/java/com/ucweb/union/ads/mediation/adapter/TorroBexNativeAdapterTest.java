package com.ucweb.union.ads.mediation.adapter;

import static com.chestnutwy.AdJobs.loadNative;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // TB_PUB's config selects the TorroBex adapter; the only check is the advertiser name it
        // reports.
        NativeAd ad = loadNative("TB_PUB");
        assertEquals("torrobex", ad.advertiser());
    }

}
