/*
 * Wraps a transparent, cache-free WebView with JavaScript on for showing ad content, and records
 * in touched whether the user has touched it. With a WebUrlHandler, the view collects the url of
 * each loaded resource. When the page script reports the content size through the
 * resourcesLoadStateWatcher bridge, it sends that size with the collected urls to the helper's
 * mediator. It also passes page completion on, consumes every navigation as either a click or a
 * report, and sends the first url of any new window to the handler. Without a handler, the size is
 * only stored and navigation and windows follow WebView defaults. JavaScript dialogs and console
 * output are swallowed in both cases.
 */
package com.ucweb.union.ads.common.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.app.EventBuilder;
import com.ucweb.union.ads.union.dsp.AdsUnionHelper;
import com.ucweb.union.base.annotation.KeepAll;
import com.ucweb.union.base.util.ClickHandler;

import java.io.ByteArrayInputStream;

public class WebViewComponent {
    static final String TAG = WebViewComponent.class.getSimpleName();
    public final WebView webView;
    final WebUrlHandler urlHandler;
    /**
     * Set by every touch and never cleared in this class; shouldOverrideUrlLoading reads it to
     * tell a user click from a navigation the page starts on its own.
     */
    public boolean touched = false;
    /**
     * Last width and height sent by page script through onLoaded, treated as pixels; both stay 0
     * until a report arrives.
     */
    public int resourceWidth = 0;
    public int resourceHeight = 0;

    public WebViewComponent(WebUrlHandler webUrlHandler) {
        urlHandler = webUrlHandler;

        // Anonymous subclass so each touch marks the component as touched before the default touch
        // handling runs.
        webView = new WebView(AdUtils.context) {
            @Override
            public final boolean onTouchEvent(MotionEvent motionEvent) {
                touched = true;
                return super.onTouchEvent(motionEvent);
            }
        };
        // init configures webView, so it must run after the field is assigned.
        init();

    }


    @KeepAll
    public class ResourcesLoadStateWatcher {
        @JavascriptInterface
        public void onLoaded(int width, int height) {
            resourceWidth = width;
            resourceHeight = height;
            // Without a url handler the sizes are only stored and no event is sent.
            if (urlHandler != null) {
                AdsUnionHelper helper = urlHandler.helper;
                AdsUnionHelper.markResourcesLoaded(helper);
                int pxWidth = resourceWidth;
                int pxHeight = resourceHeight;
                int dpWidth = AdsUnionHelper.pxToDp(pxWidth);
                int dpHeight = AdsUnionHelper.pxToDp(pxHeight);
                // The event carries the size both in dp and in px, together with the resource urls
                // gathered by onLoadResource since the last report.
                helper.mediator.sendEvent("EVCoreProductMediation", EventBuilder.buildResourceEvent(helper.adInfo.getId(), dpWidth, dpHeight, pxWidth, pxHeight, AdsUnionHelper.getResourceUrls(helper)));
                // Cleared after sending, so urls already reported are not sent again by a later
                // onLoaded.
                AdsUnionHelper.getResourceUrls(helper).clear();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void init() {
        // Drops any cached content when the view is created; LOAD_NO_CACHE below keeps later loads
        // off the cache as well.
        webView.clearCache(true);
        // Colour 0 is fully transparent, so whatever lies behind the view shows through around the
        // ad content.
        webView.setBackgroundColor(0);
        // Fading edges, scrollbar fading and overscroll effects are all turned off so the content
        // shows without scroll decorations.
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setFadingEdgeLength(0);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // removeJavascriptInterface exists from API 11; these names may be registered by the
        // platform itself, and removing them keeps page script from reaching them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        final WebSettings webViewSettings = webView.getSettings();
        // A settings call that throws on some API level ends the block, so the settings after it
        // are not applied, but construction still goes on.
        try {
            // Together with multiple-window support, this lets window.open reach onCreateWindow
            // below.
            webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webViewSettings.setSupportMultipleWindows(true);
            webViewSettings.setDisplayZoomControls(false);
            webViewSettings.setBuiltInZoomControls(false);
            webViewSettings.setSupportZoom(false);
            webViewSettings.setSavePassword(false);
        } catch (Throwable e) {
        }

        // Below API 17 page script could reach any public method of the object, so it is exposed
        // only where @JavascriptInterface limits it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new ResourcesLoadStateWatcher(), "resourcesLoadStateWatcher");
        }
        webView.setWebViewClient(new WebViewClient() {
            // Collects the urls of loaded resources, skipping inline data and html.
            @Override
            public final void onLoadResource(WebView webView, String url) {
                // Urls are recorded only when a url handler exists; they are sent and cleared in
                // onLoaded.
                if (urlHandler != null) {
                    if (!url.startsWith("data:") && !url.contains("<html")) {
                        AdsUnionHelper.getResourceUrls(urlHandler.helper).add(url);
                    }
                }
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {
                // Page completion is passed to the mediator only when a url handler exists.
                if (urlHandler != null)
                    urlHandler.helper.mediator.onPageFinished();
            }

            @Override
            public final void onPageStarted(WebView webView, String url, Bitmap icon) {
            }

            // The error, SSL and redirect hooks below add nothing to the default WebViewClient
            // behaviour.
            @Override
            public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public final void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(webView, cancelMsg, continueMsg);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // With a url handler every request is left to the default network load.
                return urlHandler != null ? null : super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Deprecated
            @SuppressWarnings("deprecation")
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Pre-Lollipop form of the same rule as the overload above.
                return urlHandler != null ? null : super.shouldInterceptRequest(webView, url);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // With a url handler every navigation is consumed here and never loaded in this view:
                // after a touch it is treated as a click, otherwise only reported with the flag
                // false.
                if (urlHandler != null) {
                    if (touched) {
                        ClickHandler.handleClick(url);
                    } else {
                        urlHandler.helper.mediator.sendEvent("EVCoreBusinessMediation", EventBuilder.buildUrlEvent(urlHandler.helper.adInfo.getId(), url, false));
                    }
                    return true;
                }
                // Without a url handler the default returns false, so the view loads the url
                // itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // Console output and every JavaScript dialog are consumed here, so the ad page can show no
        // dialog.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true keeps the message out of the default console handling.
                return true;
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true claims the dialog so none is shown; the JsResult is cancelled so
                // the page script goes on.
                result.cancel();
                return true;
            }

            @Override
            public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt are cancelled like alert, so the script gets a negative
                // answer (false or null) and sees no dialog.
                result.cancel();
                return true;
            }

            @Override
            public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Without a url handler the default handling applies, which does not open a window.
                if (urlHandler != null) {
                    // A new WebView is handed back through the transport message and is never
                    // attached to a layout here; it only catches what the opened window tries to
                    // load.
                    final WebView newWindow = new WebView(view.getContext());
                    final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWindow);
                    // setWebView must come before sendToTarget so the opener receives the new view
                    // when the message is delivered.
                    resultMsg.sendToTarget();
                    // Hands the first url of the new window to the url handler and blanks out everything it loads.
                    newWindow.setWebViewClient(new WebViewClient() {
                        // Only the first url seen by any of the three hooks goes to the url handler;
                        // every later request gets an empty page and every later navigation is
                        // swallowed.
                        private boolean intercepted = false;

                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            final String url = request.getUrl().toString();
                            if (intercepted) {
                                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
                            }
                            intercepted = true;
                            if (urlHandler != null) {
                                // The window's own isUserGesture decides here, not the touched
                                // flag: true sends the url to ClickHandler, and false reports it
                                // to the mediator.
                                urlHandler.handleUrl(isUserGesture, url);
                                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
                            }
                            return super.shouldInterceptRequest(view, request);
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            if (intercepted) {
                                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
                            }
                            intercepted = true;
                            if (urlHandler != null) {
                                urlHandler.handleUrl(isUserGesture, url);
                                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
                            }
                            return super.shouldInterceptRequest(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (intercepted) {
                                return true;
                            }
                            intercepted = true;
                            // handleUrl returns true, so with a url handler the first navigation
                            // is consumed too.
                            return urlHandler != null ? urlHandler.handleUrl(isUserGesture, url) : super.shouldOverrideUrlLoading(view, url);
                        }
                    });
                    // Returning true tells the WebView that a window was created for the request.
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
    }
}
