package com.ucweb.union.ads.mediation.adapter.union;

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
 * A placement whose config names the union slot (advertiser 4): the native ad comes from the stand-in union slot.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionNativeAdapterTest {

    @Test
    public void nativeAdComesFromTheUnionSlot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        ad.loadAd(AdRequest.newBuilder().pub("UNION_PUB").build());
        waitFor(() -> !events.isEmpty());
        // Only the first event is checked, so events after it do not fail the test.
        assertEquals("loaded", events.get(0));
        assertEquals("River Kayak Tours", ad.getNativeAdAssets().getTitle());
        assertEquals("Book", ad.getNativeAdAssets().getCallToAction());
    }

}
