package com.welvotro.sdk.ads;

import java.util.List;

/**
 * Picks the cover whose aspect ratio is closest to the wanted width and height.
 */
public final class ImageFilter {

    private ImageFilter() {
    }

    /**
     * Returns null for a null or empty list; otherwise the closest cover, the first one on a tie.
     */
    public static NativeAdAssets.Image filter(List<NativeAdAssets.Image> covers, int width, int height) {
        if (covers == null || covers.isEmpty()) {
            return null;
        }
        // 1.f forces float division; e.g. 1200×627 wants about 1.91.
        float wanted = 1.f * width / height;
        NativeAdAssets.Image best = covers.get(0);
        // If height is 0, wanted is infinite and no diff is below Float.MAX_VALUE, so the first
        // cover is returned.
        float bestDiff = Float.MAX_VALUE;
        for (NativeAdAssets.Image image : covers) {
            float diff = Math.abs(image.getAspectRatio() - wanted);
            // Strict < keeps the earlier cover on a tie.
            if (diff < bestDiff) {
                best = image;
                bestDiff = diff;
            }
        }
        return best;
    }
}
