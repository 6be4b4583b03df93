package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solrorex.stat.StatLoggerTest;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.utils.InitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The image loaders that the app hands to the ad SDK at start, fetching from the stand-in ad image server. */
@RunWith(RobolectricTestRunner.class)
public class LTApplicationTest {

    @Test
    public void imageLoadersHandOnTheBitmapAndStoreTheImageAtPath() throws Exception {
        InitParam param = SdkApplication.getInitParam();
        String url = "http://ads.example/img?name=" + UUID.randomUUID() + "&w=30&h=20";
        List<Object> got = new ArrayList<>();
        param.getImgLoaderAdapter().lodImageBitmap(url, new ImageView(RuntimeEnvironment.getApplication()),
                ImageView.ScaleType.FIT_XY, (u, success, b) -> got.add(success ? b : "failed"));
        StatLoggerTest.waitUntil(() -> got.size() == 1);
        Bitmap bitmap = (Bitmap) got.get(0);
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());

        // the storage loader writes the image to path before it reports success; a failed fetch writes nothing
        got.clear();
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flash.img");
        File missing = new File(path.getParent(), "missing.img");
        param.getImgLoaderStorageAdapter().lodImage(false, url, path.getPath(), (u, success, p) -> got.add(success));
        param.getImgLoaderStorageAdapter().lodImage(false, "http://ads.example/none", missing.getPath(), (u, success, p) -> got.add(success));
        param.getImgLoaderAdapter().lodImageBitmap("http://ads.example/none", null, null, (u, success, b) -> got.add(success ? b : "failed"));
        StatLoggerTest.waitUntil(() -> got.size() == 3);
        assertTrue(got.contains(true) && got.contains(false) && got.contains("failed"));
        assertEquals(20, BitmapFactory.decodeFile(path.getPath()).getHeight());
        assertFalse(missing.exists());
    }
}
