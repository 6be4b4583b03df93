package com.ucweb.union.ads.union.dsp;

import com.ucweb.union.ads.newbee.model.AdModel;

/**
 * A union slot ad's view, built from its source.
 */
public abstract class UnionAd extends AdModel {
    public final UnionAdSource source;

    /**
     * The callback goes to AdModel; subclasses report onLoaded or onFailed through it.
     */
    protected UnionAd(UnionAdSource source, Callback callback) {
        super(callback);
        this.source = source;
    }
}
