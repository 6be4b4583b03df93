// Stand-in for Google Mobile Ads' NativeContentAd: one kind of native ad.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
