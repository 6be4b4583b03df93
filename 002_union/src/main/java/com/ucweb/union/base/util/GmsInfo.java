/*
 * Lazily built singleton that records whether Google Play services is installed, its version code,
 * and whether that code reaches two thresholds.
 */
package com.ucweb.union.base.util;

public class GmsInfo {
    private static final String GOOGLE_PLAY_SERVICE_PACKAGE_NAME = "com.google.android.gms";

    private static final int BASIC_VER_CODE = 9000000;
    private static final int FULL_VER_CODE = 9200000;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile GmsInfo instance;

    public boolean isBasic;
    public boolean isFull;
    public boolean available;
    public int version;

    private GmsInfo() {
        available = PackageUtils.isPackageInstalled(GOOGLE_PLAY_SERVICE_PACKAGE_NAME);

        if (available) {
            version = PackageUtils.getVersionCode(GOOGLE_PLAY_SERVICE_PACKAGE_NAME);

            // Example: version 9100000 is basic but not full. When the package is missing, both
            // flags stay false and version stays 0.
            isBasic = version >= BASIC_VER_CODE;
            isFull = version >= FULL_VER_CODE;
        }

    }

    public static GmsInfo getInstance() {

        if (instance == null) {
            synchronized (GmsInfo.class) {
                if (instance == null) {
                    instance = new GmsInfo();
                }
            }
        }

        return instance;

    }

}
