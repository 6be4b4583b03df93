package com.welvotro.sdk;

import static com.chestnutwy.AdJobs.requests;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.chestnutwy.R;
import com.solrorex.activity.LTMainActivity;
import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.utils.InitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Flash ads: preloaded by the app at start through the plug-in from the stand-in DSP, their cover
 * stored by the app's storage adapter, read back with ULinkAdSdk.getFlashAd and shown by the torch
 * screen for their show time; a no-fill drops the kept ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashAdJobTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void preloadedFlashAdIsShownByTheTorchScreenForItsShowTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        InitParam param = SdkApplication.getInitParam();
        // Nothing in this test starts the preload; the app does so at start, so this waits until
        // an ad is kept.
        waitFor(() -> ULinkAdSdk.getFlashAd(param) != null);
        FlashAd ad = ULinkAdSdk.getFlashAd(param);
        assertEquals("fl-3001", ad.getId());
        assertEquals("FLASH_PUB", ad.getSlotId());
        assertTrue(ad.getImageLoadSuccess());
        // The cover is stored under files/flash with the ad's image name.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flash/" + ad.getImageName());
        assertTrue(image.length() > 0);
        assertFalse(requests(start, "/newbee/ads?slot=FLASH_PUB").isEmpty());
        assertFalse(requests(start, "/img?name=market-flash").isEmpty());
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("FlashAdData", Context.MODE_PRIVATE);
        // The kept record of the slot marks its image as loaded.
        assertTrue(kept.getString("FLASH_PUB", "").contains("\"img_s\":true"));

        // the torch screen shows the stored image for the ad's show time (3 s), then hides it
        ImageView shown = Robolectric.buildActivity(LTMainActivity.class).setup().get().findViewById(R.id.lt_iv_flash_ad);
        assertTrue(shown.isShown());
        // This width comes from decoding the stored image, which needs the native graphics mode
        // set on the class.
        assertEquals(360, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // 2900 ms is under the 3 s show time, so the image is still shown; 200 ms more makes 3100
        // ms, past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(shown.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shown.isShown());

        // a no-fill drops what an earlier preload kept for its slot
        kept.edit().putString("FLASH_EMPTY", kept.getString("FLASH_PUB", "")).commit();
        ULinkAdSdk.preLoadFlashAd(InitParam.newBuilder().setSlotId("FLASH_EMPTY").build());
        waitFor(() -> !kept.contains("FLASH_EMPTY"));
        assertFalse(requests(start, "/newbee/ads?slot=FLASH_EMPTY").isEmpty());
    }
}
