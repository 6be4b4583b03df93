// Stand-in for Google Mobile Ads' AdSize: the banner sizes (-1 width = full width, -2 height = automatic).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
