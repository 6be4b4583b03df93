package com.welvotro.sdk.plugin;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Robolectric 4.18 reads assets only from the resource apk: this serves them from the app's assets dir (the one
 * test_config.properties names), so that a test can put a plug-in jar there.
 */
@Implements(AssetManager.class)
public class ShadowMergedAssets extends ShadowArscAssetManager14 {
    static File dir;

    @Implementation
    public InputStream open(String fileName) throws FileNotFoundException {
        return new FileInputStream(new File(dir, fileName));
    }
}
