// Stand-in for Facebook Audience Network's Ad: the common type of its ads.
package com.facebook.ads;

public interface Ad {
    /**
     * Only loadAd is declared in this stub; the Audience Network's Ad also declares destroy and
     * getPlacementId.
     */
    void loadAd();
}
