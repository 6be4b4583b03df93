/*
 * Builds WebViewComponents either from a url with no url handler, or from an HTML fragment. The
 * fragment is wrapped in a page whose onload script reports the content div's size to the bridge.
 * Empty input or any thrown error yields null.
 */
package com.ucweb.union.ads.common.web;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.util.StringUtil;

public final class WebViewHelper {
    private static final String TAG = WebViewHelper.class.getSimpleName();
    /**
     * Opens the head; createForHtml puts htmlFooter right after this and before the script, so the
     * footer markup ends up inside the head.
     */
    private static final String HTML_FORMAT = "<html lang=\"en\" ><head><title>Union webView content</title>";
    // Reports the size of the content div to resourcesLoadStateWatcher two seconds after the page loads.
    private static final String HTML_TAIL = "<script>function union_ads_ol() {setTimeout(function(){var ele = document.getElementById('union_ads_unique_div');resourcesLoadStateWatcher.onLoaded(ele.clientWidth, ele.clientHeight);},2000);}</script></head><body id=\"main_body\" onload='union_ads_ol()'><div id=\"union_ads_unique_div\">";
    public static WebViewComponent createForUrl(String url) {
        return buildUrlComponent(url);
    }


    public static WebViewComponent createForHtml(String htmlBody, WebUrlHandler handler, String htmlFooter) {
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append(HTML_FORMAT);
            if (!StringUtil.isEmpty(htmlFooter))
                builder.append(htmlFooter);
            builder.append(HTML_TAIL);
            // An empty body returns null even though the head has already been built. For example,
            // body "<p>x</p>" ends up inside union_ads_unique_div, just before the closing tags.
            if (!StringUtil.isEmpty(htmlBody)) {
                final WebViewComponent component = new WebViewComponent(handler);
                builder.append(htmlBody);
                builder.append("</div></body></html>");
                if (builder.length() > 0)
                    component.webView.loadData(builder.toString(), "text/html", "UTF-8");
                AdUtils.log(TAG, "htmlString: " + builder.toString());
                return component;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return null;
    }


    public static WebViewComponent createForHtmlBody(String htmlBody) {
        // With no handler, no events, clicks or url collection happen; the reported size is still
        // stored in the component.
        return createForHtml(htmlBody, null, null);
    }


    private static WebViewComponent buildUrlComponent(String url) {
        try {
            if (!StringUtil.isEmpty(url)) {
                // A null handler leaves navigation to the WebView, so links load inside this view.
                final WebViewComponent component = new WebViewComponent(null);
                component.webView.loadUrl(url);
                return component;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return null;
    }
}
