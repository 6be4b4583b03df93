/*
 * Fragment that shows a web page in the browser layout, loading the URL from its arguments by GET
 * or POST once the title bar is set up. readArguments takes the URL and, when it is non-empty, the
 * method type and post body; the setupTitle override then configures the WebView, calls the
 * onWebReady hook, finds the progress bar and starts the load. JsChromeClient turns page alerts
 * and confirms into dialogs kept through weak references and feeds page progress into a handler
 * that steps the bar toward each reported value. PageWebViewClient resets the bar when a page
 * starts, and onDestroy stops loading and destroys the WebView after a delay.
 */
package com.solrorex.fragment.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.activity.base.BaseActivity;
import com.solrorex.activity.base.LTBaseWebFragmentActivity;
import com.solrorex.util.MiuiUtils;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class WebFragment extends FrameFragment {

    protected ProgressBar progressBar;
    protected WebView webView;

    protected String url;
    /**
     * Body sent for a POST; read only when the URL is non-empty.
     */
    private String postData;

    // 0:get 1:post
    private byte methodType;

    /**
     * Created on the first dialog; weak references let shown dialogs be collected while handleBack
     * can still dismiss the live ones.
     */
    private Vector<WeakReference<AlertDialog>> dialogs;

    @Override
    protected String getTitle() {

        // No fixed title, so setupTitle falls back to getTitleResId, which returns 0 here, and the
        // title text stays as laid out.
        return null;

    }

    public static void openUrl(BaseActivity baseActivity, String url) {

        // Same as openUrlWithTitle with an empty title.
        openUrlWithTitle(baseActivity, url, "");

    }

    public static void openUrlWithTitle(BaseActivity baseActivity, String url, String title) {

        // A null activity makes this a no-op.
        if(baseActivity != null) {

            final Bundle arg = new Bundle();

            arg.putString("url", url);
            arg.putString("title", title);
            baseActivity.launchActivity(LTBaseWebFragmentActivity.class, arg);

        }

    }

    @Override
    protected void setupTitle(ViewGroup root) {

        super.setupTitle(root);

        // The WebView is configured after the title bar is bound and before onWebReady, so
        // subclasses can change settings there before the first request.
        initWebView(root);

        onWebReady();

        // Assigned before the load starts; the page callbacks and the progress handler use this
        // field.
        progressBar = (ProgressBar) root.findViewById(R.id.pp_browser_progress);

        // Any non-zero method type is sent as a POST.
        if(methodType == 0) {

            loadUrl(url);

        } else {

            // A missing body becomes an empty POST; getBytes encodes with the platform default
            // charset.
            if(postData == null)
                postData = "";

            webView.postUrl(url, postData.getBytes());

        }

    }

    @Override
    protected void readArguments(Bundle bundle) {

        url = bundle.getString("url");

        // With an empty or missing URL, methodType keeps 0 and postData stays null.
        if(!TextUtils.isEmpty(url)) {

            methodType = bundle.getByte("methodtype", (byte) 0);
            postData = bundle.getString("postdata");

        }

    }

    protected void loadUrl(String url) {

        webView.loadUrl(url);

    }

    protected void onWebReady() {

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView(ViewGroup root) {

        // The layout must contain this view; every setting below dereferences it.
        webView = (WebView) root.findViewById(R.id.pp_browser_webview);
        // Initial scale of 25 percent, together with wide viewport and overview mode, so pages
        // first appear zoomed out to fit.
        webView.setInitialScale(25);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        // 首先打开支持javascript的开关
        webView.getSettings().setJavaScriptEnabled(true);
        // Cache mode comes from the host activity's intent extra cachemode, defaulting to
        // LOAD_DEFAULT; without an intent the WebView keeps its own default.
        Intent intent = getActivity().getIntent();
        if(intent != null) {

            int cachemode = intent.getIntExtra("cachemode", WebSettings.LOAD_DEFAULT);
            webView.getSettings().setCacheMode(cachemode);

        }


        webView.setWebViewClient(this.createWebViewClient());
        webView.setDownloadListener(new WebDownloadListener());

        // On this one API level with MiuiUtils reporting true, no chrome client is set, so page
        // alerts, confirms and progress go unhandled here and the bar is not advanced.
        boolean isMiui = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && MiuiUtils.isMiui();

        if(!isMiui) {

            webView.setWebChromeClient(new JsChromeClient());

        }


        String phoneModel = Build.MODEL;
        // The listed device models render through a software layer; setLayerType exists only from
        // Honeycomb, hence the version check and the TargetApi annotation.
        if(phoneModel.equalsIgnoreCase("HUAWEI C8813Q") || phoneModel.equalsIgnoreCase("ZTE U5") || phoneModel.equalsIgnoreCase("MI 1S") || phoneModel.equalsIgnoreCase("Lenovo S720i")) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }

        }

    }

    private void showDialog(String title, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int positiveButtonResId, DialogInterface.OnClickListener positiveListener, int negativeButtonResId,
                            DialogInterface.OnClickListener negativeListener) {

        // Built on the activity context kept by onAttach.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(title != null) {

            builder.setTitle(title);

        }

        if(message != null) {

            builder.setMessage(message);

        }

        builder.setCancelable(cancelable);

        if(cancelListener != null) {

            builder.setOnCancelListener(cancelListener);

        }

        // -1 means no button; any other value is used as a string resource id.
        if(-1 != positiveButtonResId) {

            builder.setPositiveButton(positiveButtonResId, positiveListener);

        }

        if(-1 != negativeButtonResId) {

            builder.setNegativeButton(negativeButtonResId, negativeListener);

        }

        AlertDialog dialog = builder.show();

        final WeakReference<AlertDialog> reference = new WeakReference<AlertDialog>(dialog);

        if(dialogs == null)
            dialogs = new Vector<WeakReference<AlertDialog>>();
        // Every shown dialog is remembered so handleBack can dismiss it.
        dialogs.add(reference);

    }

    @Override
    public boolean handleBack(View view) {

        boolean res = true;

        // With a view, page scripts are turned off and each still-live tracked dialog is dismissed
        // before the base result, false, is returned. With a null view, a WebView that has history
        // goes back and the event is consumed; otherwise the base result is returned.
        if(view != null) {

            if(webView != null) {

                webView.getSettings().setJavaScriptEnabled(false);
            }
            if(dialogs != null) {

                for(WeakReference<AlertDialog> ref : dialogs) {

                    AlertDialog dialog = ref.get();
                    if(dialog != null) {

                        try {

                            dialog.dismiss();

                        } catch(Exception e) {

                            e.printStackTrace();

                        }

                    }

                }

                // Dropping the list also drops references to dialogs already collected.
                dialogs = null;

            }

            res = super.handleBack(view);

        } else {

            if(webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            res = super.handleBack(view);

        }
        return res;
    }

    // 让进度条逐步增长到目标进度
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Each message carries the target in arg1, advances the bar one step and sends the
            // same target again with no delay until it is reached. Example for target 100 from 30:
            // gaps over 60 step by 8 (30, 38, 46), gaps of 41 to 60 by 6, 21 to 40 by 4, and 20 or
            // less by 2, ending at 100; the next message hides the bar.
            int progress = progressBar.getProgress();
            int endpoint = msg.arg1;
            // Once reached, the bar is hidden only for a target of 100 or more; a lower target
            // just stops stepping.
            if(progress >= endpoint) {

                if(endpoint >= 100) {

                    WebFragment.this.progressBar.setVisibility(View.GONE);

                }

            } else {

                int delta = 8;
                if(endpoint >= 100) {

                    if(endpoint - progress <= 60) {

                        if(endpoint - progress > 40) {

                            delta = 6;

                        } else if(endpoint - progress > 20) {

                            delta = 4;

                        } else {

                            delta = 2;

                        }

                    }

                } else {

                    // Targets under 100 always step by 2.
                    delta = 2;

                }

                WebFragment.this.progressBar.setProgress(progress + delta);

                // Every message uses what 0, so removeMessages(0) ends this loop.
                sendMessage(progressHandler.obtainMessage(0, endpoint, 0));

            }

        }

    };

    @Override
    public void onDestroy() {

        Log.d("LTBaseWebFragment", "PPBrowserActivity onDestroy");

        // Cancels pending progress steps so none touch the bar after destruction.
        progressHandler.removeMessages(0);

        if(webView != null) {

            this.webView.stopLoading();
            this.webView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.webView);
            // Destruction waits the zoom controls' timeout plus 1000 ms, so it runs after built-in
            // zoom controls would have gone; the runnable rechecks the field because it runs
            // later.
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            long timeout = zoomControlsTimeout + 1000L;
            LTApplication.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(WebFragment.this.webView != null) {

                        WebFragment.this.webView.removeAllViews();
                        WebFragment.this.webView.destroy();
                        WebFragment.this.webView = null;

                    }

                }

            }, timeout);

        }

        super.onDestroy();

    }

    protected WebViewClient createWebViewClient() {

        // Subclasses may return their own client; this default logs and drives the progress bar.
        return new PageWebViewClient();

    }

    public class JsChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // The dialog cannot be cancelled, so the alert is released through OK, which confirms
            // the result; returning true tells the WebView the alert is handled here.
            showDialog(getString(R.string.lt_dialog_prompt), message, false, null, R.string.lt_text_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    result.confirm();

                }

            }, -1, null);

            return true;

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    result.confirm();

                }

            };

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    result.cancel();

                }

            };

            // OK confirms and Cancel cancels the script's confirm; the dialog cannot be cancelled
            // by back or an outside touch, so the buttons settle it.
            showDialog(getString(R.string.lt_text_exit), message, false, null, R.string.lt_text_ok, positiveListener, R.string.lt_text_cancel, negativeListener);

            return true;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            // A new value replaces any step loop still running toward the previous one.
            progressHandler.removeMessages(0);
            progressHandler.sendMessage(progressHandler.obtainMessage(0, newProgress, 0));

        }

    }

    public class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("LTBaseWebFragment", "[shouldOverrideUrlLoading] url = " + url);

            // Only logs; the base class decides how the URL is handled.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // Each new page shows the bar again from 0; the handler hides it once 100 is reached.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.i("LTBaseWebFragment", "[onReceivedError] errorCode= " + errorCode + ",description= " + description + ",failingUrl=" + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            Log.i("LTBaseWebFragment", "[onReceivedSslError] error= " + error);

            // Logs, then leaves the decision to the base implementation.
            super.onReceivedSslError(view, handler, error);

        }

    }

    private class WebDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // Download URLs go to any app that can view them; an empty URL is ignored and a failed
            // launch is only logged.
            if(!TextUtils.isEmpty(url)) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {

                    startActivity(intent);

                } catch(Exception e) {

                    e.printStackTrace();

                }

            }

        }

    }

    @Override
    protected int getLayoutId() {
        // Must provide pp_browser_webview and pp_browser_progress, which initWebView and
        // setupTitle look up.
        return R.layout.lt_fragment_browser;
    }

}
