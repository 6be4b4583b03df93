package com.ucweb.union.ads.mediation.adapter.google;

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
 * The AdMob native adapter, chosen by its advertiser id in the placement's config: the ad hands out
 * the AdMob native ad's media view.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleNativeAdapterTest {

    @Test
    public void adMobNativeHandsOutItsMediaView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        NativeAd ad = loadNative("NET_NATIVE_PUB");
        assertEquals("admob", ad.advertiser());
        // getRealMediaView hands out the network's own view class, not the SDK's MediaView.
        assertEquals(com.google.android.gms.ads.formats.MediaView.class, ad.getRealMediaView().getClass());
    }

}
