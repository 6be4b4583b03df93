// Stand-in for Google Mobile Ads' formats.NativeAd: the common type of the native ad kinds.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
