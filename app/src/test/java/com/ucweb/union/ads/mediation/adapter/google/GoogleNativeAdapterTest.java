package com.ucweb.union.ads.mediation.adapter.google;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A native waterfall over the third-party networks the config names: the Facebook native ad's
 * no-fill fails over to the AdMob native ad, whose media view the ad hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleNativeAdapterTest {

    @Test
    public void facebookNativeNoFillFailsOverToAdMobNative() throws Exception {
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
        // the plug-in's statistics file tells that Facebook was asked first and had no fill
        final File stats = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work/product");
        waitFor(() -> read(stats).contains("\"adn\":\"facebook\"") && read(stats).contains("No fill"));
        assertTrue(read(stats).indexOf("\"adn\":\"facebook\"") < read(stats).indexOf("\"adn\":\"admob\""));
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

}
