package com.welvotro.sdk;

import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.utils.InitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Flash ads: preloaded through the plug-in from the stand-in DSP, their cover stored by the app's
 * storage adapter, then read back with ULinkAdSdk.getFlashAd; a no-fill drops the kept ones.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAdJobTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void preloadedFlashAdIsReadBackOnceItsImageIsStored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        InitParam param = InitParam.newBuilder().setSlotId("FLASH_PUB").build();
        assertNull(ULinkAdSdk.getFlashAd(param));

        ULinkAdSdk.preLoadFlashAd(param);
        waitFor(() -> ULinkAdSdk.getFlashAd(param) != null);
        FlashAd ad = ULinkAdSdk.getFlashAd(param);
        assertEquals("fl-3001", ad.getId());
        assertEquals("FLASH_PUB", ad.getSlotId());
        assertTrue(ad.getImageLoadSuccess());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flash/" + ad.getImageName());
        assertTrue(image.length() > 0);
        assertTrue(requested("/newbee/ads?slot=FLASH_PUB") && requested("/img?name=market-flash"));
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("FlashAdData", Context.MODE_PRIVATE);
        assertTrue(kept.getString("FLASH_PUB", "").contains("\"img_s\":true"));

        // a no-fill drops what an earlier preload kept for its slot
        kept.edit().putString("FLASH_EMPTY", kept.getString("FLASH_PUB", "")).commit();
        ULinkAdSdk.preLoadFlashAd(InitParam.newBuilder().setSlotId("FLASH_EMPTY").build());
        waitFor(() -> !kept.contains("FLASH_EMPTY"));
        assertTrue(requested("/newbee/ads?slot=FLASH_EMPTY"));
    }

    private boolean requested(String part) throws Exception {
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".txt") && f.lastModified() >= start
                    && Files.readAllLines(f.toPath()).get(0).contains(part)) {
                return true;
            }
        }
        return false;
    }

}
