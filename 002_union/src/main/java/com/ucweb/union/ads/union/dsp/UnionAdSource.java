package com.ucweb.union.ads.union.dsp;

import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.NativeAdItem;

import org.json.JSONObject;

/**
 * One ad of a union slot answer: type 1 is an HTML (JS tag) ad, 2 an image ad.
 */
public final class UnionAdSource {
    public final JSONObject json;
    public final NativeAdItem ad;

    public UnionAdSource(JSONObject json) {
        this.json = json;
        this.ad = AdData.createNativeAd(json);
    }

    public int getType() {
        // Only the exact string "1" means a JS tag ad; any other value, null included, is treated
        // as an image ad.
        return "1".equals(ad.getIsJstag()) ? 1 : 2;
    }
}
