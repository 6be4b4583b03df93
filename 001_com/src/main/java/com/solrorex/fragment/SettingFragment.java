/*
 * Builds the settings page: a shake toggle stored in AppPreferences, links to the feedback and
 * about pages, and a demo native-ad area at the bottom of the settings container. setupViews runs
 * from setupTitle and wires the clicks. It creates the NativeAdView and a first NativeAd, then
 * fetches another ad synchronously on a worker thread. If that fetch returns an ad, it replaces
 * mNativeAd and is bound to the view. The three ad buttons and adListener act on whichever
 * NativeAd mNativeAd holds at that moment, and each successful load rebuilds the custom ad view
 * through bindNativeAd.
 */
package com.solrorex.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chestnutwy.R;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.ImageFilter;
import com.welvotro.sdk.ads.MediaView;
import com.welvotro.sdk.ads.NativeAd;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.ads.NativeAdView;
import com.solrorex.LTApplication;
import com.solrorex.config.AppPreferences;
import com.solrorex.core.AdLoader;
import com.solrorex.fragment.base.FrameFragment;
import com.solrorex.report.EventReporter;
import com.tracker.EventTracker;

public class SettingFragment extends FrameFragment {
    private final static String TAG = SettingFragment.class.getSimpleName();
    private View shakeView;

    @Override
    protected String getTitle() {
        return resources.getString(R.string.lt_text_setting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lt_fragment_setting;
    }

    @Override
    protected void setupTitle(ViewGroup root) {
        super.setupTitle(root);
        setupViews(root);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean interceptClick(View v, Bundle args) {
        // Each case adds its own action, and every click, matched or not, still reaches
        // super.interceptClick.
        switch (v.getId()) {
            case R.id.lt_tv_title:
            case R.id.lt_tv_experience:
                activity.closeWithAnimation();
                break;
            case R.id.lt_tv_shake_control:
                toggleShake();
                break;
            case R.id.lt_tv_feedback:
                // Sends a report before the feedback page is opened.
                EventReporter.reportClick("chat",null);
                openFeedbackPage();
                break;
            case R.id.lt_tv_about_us:
               openAboutPage();
                break;
            case R.id.lt_tv_preload:
                // Unlike the next two cases, this one sets no listener before the request.
                AdLoader.preloadDemoAd("YOUR_PUB_ID",mNativeAd);
                break;
            case R.id.lt_tv_get_ad:
                // Setting the listener before each request makes the current mNativeAd, possibly
                // the one swapped in by the sync fetch, report to adListener.
                mNativeAd.setAdListener(adListener);
                AdLoader.fetchDemoAd("YOUR_PUB_ID",mNativeAd);
                break;
            case R.id.lt_tv_load_ad:
                mNativeAd.setAdListener(adListener);
                AdLoader.loadDefaultAd("YOUR_PUB_ID",mNativeAd);
                break;
        }
        return super.interceptClick(v, args);
    }

    private void setupViews(ViewGroup contentView) {
        TextView feedback = (TextView) contentView.findViewById(R.id.lt_tv_feedback);
        TextView aboutus = (TextView) contentView.findViewById(R.id.lt_tv_about_us);

        FrameLayout container = (FrameLayout) contentView.findViewById(R.id.lt_setting_container);

        shakeView = contentView.findViewById(R.id.lt_tv_shake_control);
        // The toggle's selected state shows the saved preference when the page opens, and
        // toggleShake keeps the two in step afterwards.
        boolean open = AppPreferences.getInstance(LTApplication.getContext()).isNeedOpenShake();
        shakeView.setSelected(open);

        // Here the fragment itself is the listener, not getClickListener() as on the other pages.
        feedback.setOnClickListener(this);
        aboutus.setOnClickListener(this);

        contentView.findViewById(R.id.lt_tv_preload).setOnClickListener(this);
        contentView.findViewById(R.id.lt_tv_get_ad).setOnClickListener(this);
        contentView.findViewById(R.id.lt_tv_load_ad).setOnClickListener(this);

        shakeView.setOnClickListener(this);

        // The ad view stays hidden until an ad is bound; it is added full width and
        // bottom-aligned, with its height wrapping its content.
        mNativeAdView = new NativeAdView(getActivity());
        mNativeAdView.setVisibility(View.GONE);
        container.addView(mNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        // The buttons' requests go through this ad until the sync ad below replaces it.
        mNativeAd = new NativeAd(getActivity());

        // Request for the synchronous fetch below; it is final so the anonymous Runnable can
        // capture it.
        final AdRequest adRequest = AdRequest.newBuilder()
                .pub("YOUR_PUB_ID")
                .channel("999")
                .isNew(false)
                .map("articleId", "setting_atricleId1")
                .map("cp", "seting_cp1")
                .map("keyword", "setting_native keyword1")
                .map("url", "www.setting.com")
                .map("pageno", "setting_1")
                .map("bid",355)
                .pageNo("3")
                .map("latitude",11)
                .map("longitude",10.0)
                .map("country","IN")
                .map("province","uttar pradesh")
                .map("city","noida")
                .map("sver","sver")
                .build();

        // getNativeAdSync runs on a plain thread, and its result is handed back through
        // SdkApplication.postDelayed and bound only there, not on the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NativeAd nativeAd = NativeAd.getNativeAdSync(getContext(), adRequest);
                SdkApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is bound once the user has left the page.
                        if (isViewDestroyed()) {
                            return;
                        }
                        // A null result leaves the NativeAd created above in place for the
                        // buttons.
                        if (nativeAd != null) {
                            mNativeAd = nativeAd;
                            mNativeAd.setAdListener(adListener);
                            //得到赢的原生广告数据
                            NativeAdAssets assets = mNativeAd.getNativeAdAssets();
                            if (assets != null) {
                                Log.i("AdDemo","adTyle"+assets.getAdStyle());
                                View view  = LayoutInflater.from(getContext()).inflate(R.layout.native_ad_normal, null);
                                // Old content is cleared before the newly inflated layout becomes
                                // the custom view, and bindNativeAd then fills that same layout.
                                mNativeAdView.removeAllViews();
                                mNativeAdView.setCustomView(view);
                                //将广告设置给容器视图 广告数据绑定到插入该容器的子视图
                                mNativeAdView.setNativeAd(mNativeAd);
                                //绑定原生广告，item主要由主视图和广告内嵌视图组成
                                bindNativeAd(view);
                                mNativeAdView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Log.i(TAG, "nativeAd is null");
                        }
                    }
                });
            }
        }).start();
    }


    private void toggleShake() {
        // The state read before flipping decides the action: if it was selected, shake is switched
        // off and false is stored; otherwise shake is switched on and true is stored.
        boolean selected = shakeView.isSelected();
        shakeView.setSelected(!selected);
        if (selected) {
            LTApplication.setShakeEnabled(false);
        } else {
            LTApplication.setShakeEnabled(true);
        }
        AppPreferences.getInstance(LTApplication.getContext()).setNeedOpenShake(!selected);
        AppPreferences.getInstance(LTApplication.getContext()).save();
    }

    /**
     * Fills the inflated native_ad_normal layout from mNativeAd's assets; getNativeAdAssets() must
     * be non-null, and both callers check this first.
     */
    private void bindNativeAd(View view) {
        Button button = view.findViewById(R.id.native_ad_call_to_action);
        TextView headLine = view.findViewById(R.id.native_ad_headline);
        TextView content = view.findViewById(R.id.native_ad_content);
        ImageView iconImage = view.findViewById(R.id.native_ad_logo);
        MediaView videoImage = view.findViewById(R.id.native_ad_image);
        TextView rating = view.findViewById(R.id.native_ad_rating);
        TextView price = view.findViewById(R.id.native_ad_price);
        ImageView adChoicesView = view.findViewById(R.id.native_ad_choices_assets);
        //从mNativeAd中获得响应资源
        NativeAdAssets assets = mNativeAd.getNativeAdAssets();
        button.setText(assets.getCallToAction());
        // A cover chosen by ImageFilter from getCovers() for 480 by 320 comes first; when that
        // gives null, the single getCover() is used instead. Here the chosen cover feeds the log
        // line below.
        NativeAdAssets.Image cover = ImageFilter.filter(assets.getCovers(), 480, 320);
        if (cover == null){
             cover = assets.getCover();
        }
        videoImage.setNativeAd(mNativeAd);
        NativeAdAssets.Image icon = assets.getIcon();

        loadImage(icon, iconImage);

        // The ad-choices icon is loaded only when present, so a null icon leaves that view as
        // inflated instead of showing the stub.
        NativeAdAssets.Image adChoicesIcon = assets.getAdChoicesIcon();
        if (adChoicesIcon != null) {
            loadImage(adChoicesIcon, adChoicesView);
        }
        headLine.setText(assets.getTitle());
        content.setText(assets.getDescription());
        button.setText(assets.getCallToAction());

        // App-install ads replace the description with the price and a formatted star rating,
        // while content ads keep the description. Tags come from NativeAd constants: the
        // call-to-action tag differs between the two kinds, and the headline gets
        // APP_AD_HEADLINE_VIEW in both.
        if (assets.isAppInstallAd()) {
            content.setVisibility(View.GONE);
            price.setText(assets.getPrice());
            rating.setText(getString(R.string.app_star, assets.getRating()));
            price.setVisibility(View.VISIBLE);
            rating.setVisibility(View.VISIBLE);

            button.setTag(NativeAd.APP_AD_CALL_TO_ACTION_VIEW);
            headLine.setTag(NativeAd.APP_AD_HEADLINE_VIEW);
            rating.setTag(NativeAd.APP_AD_START_RATING_VIEW);
        } else {
            content.setText(assets.getDescription());
            button.setTag(NativeAd.CONTENT_AD_CALL_TO_ACTION_VIEW);
            headLine.setTag(NativeAd.APP_AD_HEADLINE_VIEW);
        }
        Log.i(TAG, "cta:" + assets.getCallToAction()
                + " title:" + assets.getTitle()
                + " cover:" + (cover != null ? cover.getUrl() : null)
                + " content:" + assets.getDescription()
                + " logo:" + (icon != null ? icon.getUrl() : null));
        //绑定广告数据到视图
        mNativeAd.registerViewForInteractionByNativeAdView(mNativeAdView, button,headLine, iconImage, videoImage);
        // Registration above gets the container plus the button, headline, icon and media views;
        // the page number is then set to "5", unlike the "3" in the request built in setupViews.
        mNativeAd.setPageNo("5");
    }
    /**
     * Both fields are assigned in setupViews; mNativeAd may later be replaced by the sync ad, and
     * the listener compares against its current value.
     */
    private NativeAdView mNativeAdView;
    private NativeAd mNativeAd;

    /**
     * One listener is shared by every NativeAd this page uses, and each event is also sent to
     * EventTracker under the same pub id.
     */
    private AdListener adListener = new AdListener() {
        public void onAdError(Ad ad, AdError error) {

            //此处添加错误时间统计
            Log.i(TAG, "onAdError " + ad.toString() + error.getErrorMessage());
            EventTracker.getInstance().trackError("YOUR_PUB_ID",ad.advertiser(),error.getErrorMessage(),error.getErrorCode());
        }

        public void onAdLoaded(Ad ad) {
            // Loads that arrive after the view is gone are dropped without tracking.
            if (isViewDestroyed()) {
                return;
            }
            // A load from an ad that is no longer mNativeAd, such as the first NativeAd after the
            // sync ad replaced it, is recorded as an error with code 0 and not shown.
            if (ad != mNativeAd) {
                //此处添加错误时间统计
                EventTracker.getInstance().trackError("YOUR_PUB_ID",ad.advertiser(),"mNativeAd == null",0);
                return;
            }

            Log.i(TAG, "onAdLoaded " + ad.toString());
            NativeAdAssets assets = mNativeAd.getNativeAdAssets();
            // A load without assets is tracked as an error with code -1 instead of as loaded and
            // filled.
            if (assets == null) {
                //此处添加错误时间统计
                EventTracker.getInstance().trackError("YOUR_PUB_ID",ad.advertiser(),"assets == null",-1);
                return;
            }

            Log.d(TAG, "onClick: assets.isAppInstallAd()"+assets.isAppInstallAd()+(assets.getIcon() != null ? assets.getIcon().getUrl() : null));
            EventTracker.getInstance().trackLoaded("YOUR_PUB_ID",ad.advertiser());
            EventTracker.getInstance().trackFilled("YOUR_PUB_ID",ad.advertiser());
            //绑定广告到自定义的视图
            View view  = LayoutInflater.from(getContext()).inflate(R.layout.native_ad_normal, null);
            mNativeAdView.removeAllViews();
            mNativeAdView.setCustomView(view);
            //将广告设置给容器视图 广告数据绑定到插入该容器的子视图
            mNativeAdView.setNativeAd(mNativeAd);
            //绑定原生广告，item主要由主视图和广告内嵌视图组成
            bindNativeAd(view);
            mNativeAdView.setVisibility(View.VISIBLE);
        }

        public void onAdShowed(Ad ad) {
            EventTracker.getInstance().trackShowed("YOUR_PUB_ID",ad.advertiser());
        }

        public void onAdClosed(Ad ad) {
            EventTracker.getInstance().trackClosed("YOUR_PUB_ID",ad.advertiser());


        }

        public void onAdClicked(Ad ad) {
            EventTracker.getInstance().trackClicked("YOUR_PUB_ID",ad.advertiser());
            // A click hides the current ad and at once requests another into the same mNativeAd;
            // the view comes back only when onAdLoaded binds the new result.
            mNativeAd.setAdListener(adListener);
            AdLoader.fetchDemoAd("YOUR_PUB_ID",mNativeAd);
            if (mNativeAdView != null) {
                mNativeAdView.setVisibility(View.GONE);
            }
        }
    };




    /**
     * Shows the stub drawable when the image or its URL is missing; if imageView is also null,
     * nothing is set.
     */
    private void loadImage(NativeAdAssets.Image image, ImageView imageView) {
        Drawable stubDrawable = getResources().getDrawable(R.drawable.icon_stub);
        if (image != null && !TextUtils.isEmpty(image.getUrl())) {
            com.b.a.u.a(getActivity())
                    .a(image.getUrl())
                    .a(imageView);

        } else if (imageView != null) {
            imageView.setImageDrawable(stubDrawable);
        }
    }
}
