/*
 * Image cache callback whose onRemove does nothing, for callers that need no action when the image
 * cache drops an ad.
 */
package com.ucweb.union.ads.mediation.cache;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.chain.AdImageCache;

/**
 * 空实现的图片缓存回调
 */
public final class EmptyImageCacheCallback implements AdImageCache.ImageCacheCallback {
    @Override
    public final void onRemove(AdAdapter adapter) {
    }
}
