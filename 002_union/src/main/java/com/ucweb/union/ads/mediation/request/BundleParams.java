/*
 * Wraps a mutable Bundle of extras; putIntExtra writes int values into it by key.
 */
package com.ucweb.union.ads.mediation.request;

import android.os.Bundle;

public final class BundleParams
{
    public Bundle extras;

    public BundleParams() {
        extras = new Bundle();
    }

    public final void putIntExtra(String key, int value) {
        this.extras.putInt(key, value);
    }
}
