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
 * The app's assets from a directory that the test fills: Robolectric reads assets only from the resource apk, which
 * is built before the test can make a plug-in jar.
 */
@Implements(AssetManager.class)
public class ShadowTestAssets extends ShadowArscAssetManager14 {
    /**
     * Set by the test before any asset is opened. While it is null, new File(null, name) resolves
     * the name against the working directory.
     */
    static File dir;

    @Implementation
    public InputStream open(String fileName) throws FileNotFoundException {
        // An absent file throws FileNotFoundException, as a missing asset does.
        return new FileInputStream(new File(dir, fileName));
    }
}
