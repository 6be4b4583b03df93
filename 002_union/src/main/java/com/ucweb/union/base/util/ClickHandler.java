package com.ucweb.union.base.util;

import android.content.Intent;
import android.net.Uri;

import com.ucweb.union.ads.AdUtils;

public final class ClickHandler {

    private static final String[] browserPackages = new String[] {
            "com.UCMobile.intl", "com.UCMobile", "com.android.chrome", "com.android.browser"
    };

    public static void handleClick(String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean isMarketUrl = false;
            if (!StringUtil.isEmpty(url) && url.toLowerCase().startsWith("market://")) {
                isMarketUrl = true;
            }

            // When none of the listed packages is installed, the intent has no package set and the
            // system picks the handler.
            if (!isMarketUrl) {
                for (String browserName : browserPackages) {
                    if (PackageUtils.isPackageInstalled(browserName)) {
                        intent.setPackage(browserName);
                        break;
                    }
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage("com.android.vending");
            }

            AdUtils.log("Click", "Ad Click [%s]", intent.toString());
            AdUtils.context.startActivity(intent);

        } catch (Throwable e) {
            e.getMessage();

            openInBrowser(url);
        }
    }

    public static boolean handleDeepLink(String url, String packageName, String deepLink) {
        // Returns true whenever the deep link was attempted, even if it failed and fell back to
        // the browser. False means handleClick took over.
        if (!StringUtil.isEmpty(deepLink) && PackageUtils.isPackageInstalled(packageName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);

                AdUtils.log("Deep Link Click", "Ad Click [%s]", intent.toString());
                AdUtils.context.startActivity(intent);
            } catch (Throwable e) {
                e.getMessage();
                openInBrowser(url);
            }
            return true;
        } else {
            handleClick(url);
        }
        return false;
    }

    /**
     * Last resort with no package set. Any failure here is ignored.
     */
    private static void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AdUtils.context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}
