/*
 * Static helpers shared by the AdMob adapters. They convert SDK load error codes into mediation
 * AdError values, check whether the optional ad classes can be loaded, and run a one-time WebView
 * user agent lookup that a global config flag can switch off.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.base.service.ServiceLocator;

public final class AdMobHelper {
  public static AdError toAdError(final int errCode) {
    // Only no-fill and network errors keep their meaning; the internal error code and any code not
    // listed become INTERNAL_ERROR.
    switch (errCode) {
    case AdRequest.ERROR_CODE_NO_FILL:
      return AdError.NO_FILL;

    case AdRequest.ERROR_CODE_NETWORK_ERROR:
      return AdError.NETWORK_ERROR;

    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    default:
      return AdError.INTERNAL_ERROR;
    }
  }

  public static boolean isAdViewAvailable() {
    boolean result = true;
    try {
      // Touching the class literal forces the class to be resolved; if the ads library is absent
      // from the app this throws NoClassDefFoundError and the method returns false, and the two
      // checks below work the same way.
      AdView.class.getName();
    } catch (NoClassDefFoundError e) {
      result = false;
    }

    return result;
  }

  public static boolean isInterstitialAvailable() {
    boolean result = true;
    try {
      InterstitialAd.class.getName();
    } catch (NoClassDefFoundError e) {
      result = false;
    }

    return result;
  }

  public static boolean isAdLoaderAvailable() {
    boolean result = true;
    try {
      AdLoader.class.getName();
    } catch (NoClassDefFoundError e) {
      result = false;
    }

    return result;
  }

  /**
   * Set by the first gated call so that later calls return false; volatile so the flag is seen
   * across threads.
   */
  private static volatile boolean webViewChecked = false;

  /**
   * Queries the default WebView user agent once, if enabled by the global config.
   */
  public static boolean enableWebViewUserAgent(Context context) {
    // Returns true only on the call that performs the check, and the config key counts as true
    // when absent. The user agent call needs API 17, so on older releases the flag is still set
    // without any lookup.
    if (!webViewChecked &&
        ServiceLocator.get(GlobalConfig.class).getBoolean("admob_webview_check", true)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        try {
          WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
          e.getLocalizedMessage();
        }
      }

      webViewChecked = true;

      return true;
    }

    return false;
  }
}
