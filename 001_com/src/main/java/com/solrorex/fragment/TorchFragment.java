/*
 * Runs a flashlight screen with five modes: a 60-second timed light, a 30-second timed light, a
 * steady light, a strobe and SOS. The modes are chosen either on a wheel pager or on a horizontal
 * strip of mode items that scrolls along with it. setupTitle builds every view, restores the saved
 * mode from AppPreferences and starts loading a native ad, and onResume may overlay a stored flash
 * ad for its show time. Page selections and switch taps run stopTimers and then startMode, which
 * drives TorchController, a StrobeTimer or a StrobeThread and posts auto-off runnables on
 * LTApplication's handler. The flashOn field and the selected state of switchView are set together
 * by the switch, the flash control receiver and the auto-off path, and the torch is released when
 * it is off at onStop and always at onDestroyView.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.u;
import com.chestnutwy.R;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ULinkAdSdk;
import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.ads.MediaView;
import com.welvotro.sdk.ads.NativeAd;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.ads.NativeAdView;
import com.solrorex.LTApplication;
import com.solrorex.compat.ViewRotator;
import com.solrorex.config.AppPreferences;
import com.solrorex.core.AdLoader;
import com.solrorex.core.TorchController;
import com.solrorex.core.UpdateChecker;
import com.solrorex.adapter.ScreenDataSource;
import com.solrorex.flash.StrobeThread;
import com.solrorex.flash.StrobeTimer;
import com.solrorex.fragment.base.FrameFragment;
import com.solrorex.fragment.base.WebFragment;
import com.solrorex.listener.CompleteListener;
import com.solrorex.receiver.LTFlashControlReceiver;
import com.solrorex.report.EventReporter;
import com.solrorex.report.ReportManager;
import com.solrorex.util.DensityUtils;
import com.solrorex.util.RemoteConfig;
import com.solrorex.view.LTNOSlipHorizonScrollView;
import com.solrorex.view.VisibilityWatcher;
import com.solrorex.viewpager.LTViewPager;
import com.solrorex.viewpager.WheelPagerAdapter;
import com.tracker.EventTracker;

import java.io.File;

/**
 * Implements CompleteListener so that UpdateChecker can call onComplete when an update check ends,
 * which lets the update row be used again.
 */
public class TorchFragment extends FrameFragment implements CompleteListener {
    /**
     * Index 0..4 of the running mode: 0 is 60 s, 1 is 30 s, 2 is steady, 3 is strobe and 4 is SOS;
     * it is saved as the shift mode on each page change.
     */
    private int currentMode;
    private int previousMode;
    private AppPreferences settingsStore;
    private RelativeLayout controlContainer;
    private long lastSwitchTime;
    private Animation openEnterAnim;
    private Animation closeExitAnim;
    private Animation rotateAnim;
    private Animation rotateReverseAnim;
    private LTViewPager viewPager;
    /**
     * Mode the rotate indicator was last animated for; animateModeChange compares it with
     * selectedMode to pick the rotation direction.
     */
    private int lastMode;
    private View rotateIndicator;
    private int selectedMode;
    /**
     * X of the previous touch event, not of the first touch, so each move adds only the step since
     * the last event to dragOffset.
     */
    private float touchStartX;
    private LocalBroadcastManager broadcastManager;
    private ImageView adImageView;
    private WebView adWebView;
    private StrobeTimer strobeTimer;
    private StrobeThread sosThread;
    private LTFlashControlReceiver.FlashListener flashListener;

    private View switchView;
    private View switchUpView;
    private View switchDownView;
    private View shakeControlView;
    private RelativeLayout indicatorSheet;
    /**
     * Width in pixels of one mode strip item, 0 until getItemWidth first computes and caches it.
     */
    private int itemWidth;
    private HorizontalScrollView modeScroll;
    /**
     * Mirrors switchView's selected state; startMode does nothing but report while it is false.
     */
    private boolean flashOn = true;
    /**
     * True during the 2 second window after a first back press; cleared by
     * disarmBackPressRunnable.
     */
    private boolean backPressArmed = false;
    private LinearLayout modeContainer;
    /**
     * Set when an update check starts and cleared one second after onComplete, so repeated taps
     * start only one check at a time.
     */
    private boolean updateChecking = false;
    private static String adPublisherId = "YOUR_PUBLISHER_ID";
    /**
     * Sends the local click broadcast for the current native ad's id; it reads mNativeAd at click
     * time.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendNativeClickBroadcast(mNativeAd.getId());
        }
    };
    private RelativeLayout settingContainer;

    /**
     * Posted by onResume for the flash ad's show time; it hides both ad views and reports the end
     * of the show with the current uptime and zeros for the other two values.
     */
    private Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (adImageView != null) {
                adImageView.setVisibility(View.GONE);
            }
            if (adWebView != null) {
                adWebView.setVisibility(View.GONE);
            }
            if(mFlashAd != null) {
                ULinkAdSdk.statFlashAdShowEnd(mFlashAd, SystemClock.uptimeMillis(), 0, 0);
            }
        }
    };
    /**
     * Sum of horizontal move steps in the current gesture, reset to 0 on up or cancel;
     * rotateSwitchForDrag turns it into a tilt of the indicator.
     */
    private float dragOffset;
    private VisibilityWatcher loadingView;
    private NativeAd mNativeAd;
    private NativeAdView mNativeAdView;
    /**
     * Flash ad fetched in onResume; null when no ad is stored, and hideAdRunnable then skips the
     * end report.
     */
    FlashAd mFlashAd;
    private RelativeLayout adPlaceholder;
    private ViewGroup nativeAdContainer;
    /**
     * Receives the native ad callbacks, reports each stage to EventTracker under adPublisherId,
     * and on load inflates and binds one of two layouts.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdError(Ad ad, AdError error) {
            Log.i("LTTorchFragment", "onAdError " + ad.toString() + error.getErrorMessage());
            EventTracker.getInstance().trackError(adPublisherId, ad.advertiser(),
                               error.getErrorMessage(), error.getErrorCode());
        }

        // The ad view is hidden first and shown again only after a full bind, so a failed check
        // below leaves nothing on screen.
        @Override
        public void onAdLoaded(Ad ad) {
            if (loadingView != null) {
                loadingView.cancel();
            }
            mNativeAdView.setVisibility(View.GONE);
            if (adPlaceholder != null) {
                adPlaceholder.setVisibility(View.GONE);
            }
            // Callbacks for any other ad object are only reported as an error with code 0.
            if (ad == mNativeAd) {
                Log.i("LTTorchFragment", "onAdLoaded " + ad.toString());
                NativeAdAssets assets = mNativeAd.getNativeAdAssets();

                // Without assets nothing can be bound; the error is reported with code -1 and the
                // view stays hidden.
                if (assets == null) {
                    EventTracker.getInstance().trackError(adPublisherId, ad.advertiser(),
                                       "assets == null", -1);
                    return;
                }

                if(assets.getIcon() != null) {
                    Log.d("LTTorchFragment", "onClick: assets.isAppInstallAd()" + assets.isAppInstallAd() + assets.getIcon().getUrl());
                }
                EventTracker.getInstance().trackLoaded(adPublisherId, ad.advertiser());
                EventTracker.getInstance().trackFilled(adPublisherId, ad.advertiser());
                // The advertiser value picks the layout: this one gets the video layout bound by
                // bindSimpleAd, every other advertiser gets the full layout bound by bindFullAd.
                if ("torrobex".equals(mNativeAd.advertiser())) {
                    View view  = LayoutInflater.from(getContext())
                                 .inflate(R.layout.native_ad_video, null);

                    // Clearing the old children first keeps one custom layout in the ad view when
                    // a later load replaces it.
                    mNativeAdView.removeAllViews();
                    mNativeAdView.setCustomView(view);

                    mNativeAdView.setNativeAd(mNativeAd);

                    bindSimpleAd(view);
                    mNativeAdView.setVisibility(View.VISIBLE);
                    mNativeAd.setPageNo("3");

                } else {
                    View view  = LayoutInflater.from(getContext())
                                     .inflate(R.layout.native_ad, null);

                    mNativeAdView.removeAllViews();
                    mNativeAdView.setCustomView(view);

                    mNativeAdView.setNativeAd(mNativeAd);

                    bindFullAd(view);
                    mNativeAdView.setVisibility(View.VISIBLE);
                    mNativeAd.setPageNo("3");
                }
            } else {
                EventTracker.getInstance().trackError(adPublisherId, ad.advertiser(),
                                   "mNativeAd == null", 0);
            }
        }

        @Override
        public void onAdShowed(Ad ad) {
            EventTracker.getInstance().trackShowed(adPublisherId, ad.advertiser());
            Log.d("LTTorchFragment", "onAdShowed: " + ad.advertiser());
        }

        @Override
        public void onAdClosed(Ad ad) {
            EventTracker.getInstance().trackClosed(adPublisherId, ad.advertiser());
        }

        // A click hides the ad and asks AdLoader to load again into the same NativeAd, whose
        // listener is still mAdListener, so a new load comes back through onAdLoaded.
        @Override
        public void onAdClicked(Ad ad) {
            EventTracker.getInstance().trackClicked(adPublisherId, ad.advertiser());
            if (mNativeAdView != null) {
                mNativeAdView.setVisibility(View.GONE);
            }
            AdLoader.loadDemoAd(adPublisherId, mNativeAd);
        }
    };
    private Runnable disarmBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressArmed = false;
        }
    };
    /**
     * Timer for the 60 s and 30 s modes; stopTimers removes it, so a mode change or switch toggle
     * cancels it.
     */
    private Runnable modeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onAutoOff();
        }
    };
    /**
     * General cutoff posted by each start method with the remote close interval; only those
     * methods and onDestroyView remove it, and stopTimers leaves it posted.
     */
    private Runnable autoOffRunnable = new Runnable() {
        @Override
        public void run() {
            onAutoOff();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.lt_fragment_torch;
    }

    /**
     * The order of these steps matters: settingsStore, viewPager and indicatorSheet are set and
     * the animations loaded before bindControls, whose restoreState needs the store, the pager and
     * rotateAnim, and bindSettings reads the store too.
     */
    @Override
    protected void setupTitle(ViewGroup root) {
        super.setupTitle(root);
        settingsStore = AppPreferences.getInstance(LTApplication.getContext());
        indicatorSheet = (RelativeLayout) root.findViewById(R.id.lt_vp_fl_sheet_indicator);
        modeScroll = (LTNOSlipHorizonScrollView) root.findViewById(R.id.lt_hs_container);
        modeContainer = (LinearLayout) root.findViewById(R.id.lt_ll_mode_container);
        rotateIndicator = root.findViewById(R.id.lt_rotate_indicator);
        viewPager = (LTViewPager) root.findViewById(R.id.lt_vp_view_wheel);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Only one page on each side is kept alive; the adapter is built for 5 items per page,
        // matching getItemsPerPage.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new WheelPagerAdapter(new ScreenDataSource(getItemsPerPage())));
        viewPager.setFullPageSlideMaxTime(200);
        // The listener returns false so the pager still gets every event; it only tilts the rotate
        // indicator while a finger drags.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;
                    // On release the indicator rotation is reset on the handler, then the case
                    // falls through to cancel so dragOffset is also cleared.
                    case MotionEvent.ACTION_UP:
                        LTApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewRotator.setRotation(rotateIndicator, 0);
                            }
                        });
                    case MotionEvent.ACTION_CANCEL:
                        dragOffset = 0;
                        break;
                    // Each move adds the step from the previous event, for example moves of 10 px
                    // and then 15 px give a dragOffset of 25.
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getX() - touchStartX;
                        Log.d("LTTorchFragment", "thisMoview: " + deltaX);
                        dragOffset += deltaX;
                        rotateSwitchForDrag(dragOffset);
                        touchStartX = event.getX();
                        break;
                }
                return false;
            }
        });
        loadAnimations();
        addIndicators(modeContainer);
        bindControls(root);
        bindSettings(root);
        registerFlashReceiver();
        adImageView = (ImageView) root.findViewById(R.id.lt_iv_flash_ad);
        // The ad view is made in code, hidden and placed full width at the bottom of the container
        // until onAdLoaded binds it.
        mNativeAdView  = new NativeAdView(getActivity());
        mNativeAdView.setVisibility(View.GONE);
        nativeAdContainer = (ViewGroup) root.findViewById(R.id.native_ad_container);
        nativeAdContainer.addView(mNativeAdView, new FrameLayout.LayoutParams(
                                      ViewGroup.LayoutParams.MATCH_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT,
                                      Gravity.BOTTOM));
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // The listener is set before loadAd so that no callback of this request is lost.
        mNativeAd = new NativeAd(getActivity());
        mNativeAd.setAdListener(mAdListener);
        // The request has a fixed channel, is marked as not new and carries three fixed location
        // entries.
        AdRequest request = AdRequest.newBuilder()
                            .pub(adPublisherId)
                            .channel("8888")
                            .isNew(false)
                            .map("country", "IN")
                            .map("province", "uttar pradesh")
                            .map("city", "noida")
                            .build();
        mNativeAd.loadAd(request);
    }

    @Override
    protected String getTitle() {
        return null;

    }

    /**
     * Keeps the switch in step with open and close events from LTFlashControlReceiver. An open
     * event only marks the switch on and does not start a mode, while a close event also stops the
     * timers and turns the torch off. The listener is registered on the application context and
     * removed in onDestroyView.
     */
    private void registerFlashReceiver() {
        flashListener = new LTFlashControlReceiver.FlashListener() {
            @Override
            public void onFlashOpen() {
                if (switchView != null) {
                    switchView.setSelected(true);
                    flashOn = true;
                }
            }

            @Override
            public void onFlashClose() {
                stopFlashLight();
                if (switchView != null) {
                    switchView.setSelected(false);
                    flashOn = false;
                }
            }
        };
        LTFlashControlReceiver.addListener(LTApplication.getContext(), flashListener);
    }

    @Override
    public boolean handleBack(View v) {
        // The first back press only arms a 2 second window. A second press inside that window
        // turns the flash off. Both presses still pass to the parent handler.
        if (!backPressArmed) {
            armBackPress();
        } else {

            stopFlashing();
        }
        return super.handleBack(v);
    }

    private void armBackPress() {
        backPressArmed = true;
        // The arming clears 2000 ms later.
        LTApplication.postDelayed(disarmBackPressRunnable, 2000L);
    }

    /**
     * Stops timers and the torch but leaves switchView selected and flashOn true, so the next mode
     * start still lights the torch.
     */
    protected void stopFlashing() {
        stopFlashLight();
    }

    /**
     * Handles clicks for every view that has this fragment as its listener, and always passes the
     * click to the parent handler afterwards. A mode tap sets selectedMode, animates from lastMode
     * and moves the pager without a smooth scroll to page mode + 1.
     */
    @Override
    protected boolean interceptClick(View v, Bundle arg) {
        switch (v.getId()) {
            // The text and its container item share one case, so a tap on either one selects the
            // same mode.
            case R.id.lt_indicator_time_long:
            case R.id.lt_rl_indicator_time_long:
                selectedMode = 0;
                animateModeChange();
                lastMode = selectedMode;
                EventReporter.reportMessage("click_1min", null);
                // Page 1 holds mode 0, matching pageToMode.
                viewPager.switchToItem(1, false);
                break;
            case R.id.lt_indicator_time_short:
            case R.id.lt_rl_indicator_time_short:
                selectedMode = 1;
                animateModeChange();
                lastMode = selectedMode;
                EventReporter.reportMessage("click_30s", null);
                viewPager.switchToItem(2, false);
                break;
            case R.id.lt_indicator_normal:
            case R.id.lt_rl_indicator_normal:
                selectedMode = 2;
                animateModeChange();
                lastMode = selectedMode;
                viewPager.switchToItem(3, false);
                break;
            case R.id.lt_indicator_mode_flash:
            case R.id.lt_rl_indicator_mode_flash:
                selectedMode = 3;
                animateModeChange();
                lastMode = selectedMode;
                EventReporter.reportMessage("click_flash", null);
                viewPager.switchToItem(4, false);
                break;
            case R.id.lt_indicator_mode_sos:
            case R.id.lt_rl_indicator_mode_sos:
                selectedMode = 4;
                animateModeChange();
                lastMode = selectedMode;
                EventReporter.reportMessage("click_sos", null);
                viewPager.switchToItem(5, false);
                break;
            // The three switch views all go to toggleFlashSwitch, which uses the view id to decide
            // what the tap may do.
            case R.id.lt_view_switch:
                toggleFlashSwitch(v);
                break;
            case R.id.lt_view_switch_up:
                toggleFlashSwitch(v);
                break;
            case R.id.lt_view_switch_down:
                toggleFlashSwitch(v);
                break;
            case R.id.lt_view_setting:
                EventReporter.reportClick("setting", null);
                openSettingPage();
                break;
            case R.id.lt_tv_check_update:
                EventReporter.reportClick("setting_update", null);
                if (!updateChecking) {
                    updateChecking = true;
                    UpdateChecker.updateIfNeeded(getActivity(), this);
                }
                break;
            case R.id.lt_tv_product_necessary:
                EventReporter.reportMustInstall();
                WebFragment.openUrl(activity, RemoteConfig.getProductNecessaryUrl());
                break;
            case R.id.lt_tv_feedback:
                EventReporter.reportClick("chat", null);
                sendFeedbackEmail();
                break;
            case R.id.lt_tv_about_us:
                openAboutPage();
                break;
            case R.id.lt_tv_shake_control:
                toggleShake();
                break;
            // Closes the settings panel with the exit animation and shows the control panel again.
            case R.id.lt_view_light:
                settingContainer.startAnimation(closeExitAnim);
                settingContainer.setVisibility(View.GONE);
                controlContainer.setVisibility(View.VISIBLE);
                break;

        }
        return super.interceptClick(v, arg);
    }

    // Copies at both ends let the mode strip wrap around like the pager
    private void addIndicators(LinearLayout container) {
        RelativeLayout timeLong = createIndicatorItem(R.id.lt_rl_indicator_time_long, R.id.lt_indicator_time_long);
        RelativeLayout timeShort = createIndicatorItem(R.id.lt_rl_indicator_time_short, R.id.lt_indicator_time_short);
        RelativeLayout timeLongClone = createIndicatorItem(R.id.lt_rl_indicator_time_long, R.id.lt_indicator_time_long);
        RelativeLayout timeShortClone = createIndicatorItem(R.id.lt_rl_indicator_time_short, R.id.lt_indicator_time_short);
        RelativeLayout normal = createIndicatorItem(R.id.lt_rl_indicator_normal, R.id.lt_indicator_normal);
        RelativeLayout flash = createSwitchItem(R.id.lt_rl_indicator_mode_flash, R.id.lt_indicator_mode_flash);
        RelativeLayout sos = createIndicatorItem(R.id.lt_rl_indicator_mode_sos, R.id.lt_indicator_mode_sos);
        RelativeLayout flashClone = createSwitchItem(R.id.lt_rl_indicator_mode_flash, R.id.lt_indicator_mode_flash);
        RelativeLayout sosClone = createIndicatorItem(R.id.lt_rl_indicator_mode_sos, R.id.lt_indicator_mode_sos);
        container.addView(flashClone);
        container.addView(sosClone);
        container.addView(timeLongClone);
        container.addView(timeShortClone);
        container.addView(normal);
        container.addView(flash);
        container.addView(sos);
        container.addView(timeLong);
        container.addView(timeShort);
    }

    /**
     * Inflates one text item. Its first child must be the TextView, which takes the indicator id,
     * its label and this fragment as click listener. An id outside the four cases keeps the
     * layout's own text.
     */
    private RelativeLayout createIndicatorItem(int itemId, int indicatorId) {
        RelativeLayout item = (RelativeLayout) layoutInflater.inflate(R.layout.lt_tv_indicator_item, null);
        item.setId(itemId);
        TextView indicator = (TextView) item.getChildAt(0);
        indicator.setId(indicatorId);
        indicator.setOnClickListener(this);
        switch (indicatorId) {
            case R.id.lt_indicator_normal:
                indicator.setText(R.string.lt_text_normal);
                break;
            case R.id.lt_indicator_mode_sos:
                indicator.setText(R.string.lt_text_sos);
                break;
            case R.id.lt_indicator_time_long:
                indicator.setText(R.string.lt_text_1min);
                break;
            case R.id.lt_indicator_time_short:
                indicator.setText(R.string.lt_text_30);
                break;
        }
        item.setOnClickListener(this);
        item.setLayoutParams(new RelativeLayout.LayoutParams(getItemWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
        return item;
    }

    /**
     * Strobe mode uses its own layout whose first child is a plain view with no label; ids,
     * listeners and size follow the same pattern as the text items.
     */
    private RelativeLayout createSwitchItem(int itemId, int switchId) {
        RelativeLayout item = (RelativeLayout) layoutInflater.inflate(R.layout.lt_view_indicator_item, null);
        item.setId(itemId);
        View switchView = item.getChildAt(0);
        switchView.setId(switchId);
        switchView.setOnClickListener(this);
        item.setOnClickListener(this);
        item.setLayoutParams(new RelativeLayout.LayoutParams(getItemWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
        return item;
    }

    /**
     * Flips the shake view, enables or disables shake in LTApplication and saves the new value;
     * for example a selected view becomes unselected, shake is disabled and false is stored.
     */
    private void toggleShake() {
        boolean selected = shakeControlView.isSelected();
        shakeControlView.setSelected(!selected);
        if (selected) {
            LTApplication.setShakeEnabled(false);
        } else {
            LTApplication.setShakeEnabled(true);
        }
        settingsStore.setNeedOpenShake(!selected);
        settingsStore.save();
    }

    /**
     * The main switch toggles. The up view can only turn the torch on and the down view can only
     * turn it off, so for example an up tap while already on returns at once.
     */
    private void toggleFlashSwitch(View v) {
        boolean selected = switchView.isSelected();
        switch (v.getId()) {
            case R.id.lt_view_switch_up:
                if (selected) {
                    return;
                }
                break;
            // Being the last case, this one needs no break; an off switch goes on to the toggle
            // below.
            case R.id.lt_view_switch_down:
                if (!selected) {
                    return;
                }
        }
        switchView.setSelected(!selected);
        flashOn = !selected;
        EventReporter.reportStatus(flashOn ? "open" : "close", EventReporter.modeLabel(currentMode));
        // Turning off stops the light and reports the time since lastSwitchTime. Turning on
        // records a new start time and clears any leftover mode timer, strobe or SOS before
        // starting the current mode.
        if (selected) {
            stopFlashLight();
            reportFlashDuration();
        } else {
            lastSwitchTime = System.currentTimeMillis();
            stopTimers();
            startMode(currentMode);
        }
    }

    /**
     * Reports elapsed seconds as a fraction, for example 90500 ms since lastSwitchTime gives 90.5.
     */
    private void reportFlashDuration() {
        long current = System.currentTimeMillis();
        double durationSeconds = (current - lastSwitchTime) / 1000.0;
        EventReporter.reportValue(durationSeconds);
    }

    /**
     * The image is read from the flash folder under the app's files directory. The show time is
     * taken as seconds and multiplied by 1000 for the delay, so a show time of 3 hides the ad
     * after 3000 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A flash ad that an earlier preload stored is shown over the screen for its show time.
        mFlashAd = ULinkAdSdk.getFlashAd(SdkApplication.getInitParam());
        if (mFlashAd != null) {
            File image = new File(getContext().getFilesDir(), "flash/" + mFlashAd.getImageName());
            adImageView.setImageDrawable(Drawable.createFromPath(image.getPath()));
            adImageView.setVisibility(View.VISIBLE);
            ULinkAdSdk.statFlashAdShowStart(mFlashAd, 0);
            LTApplication.postDelayed(hideAdRunnable, mFlashAd.getShowTime() * 1000);
        }
    }

    /**
     * A torch that is switched on keeps running after the screen stops; only an off torch is
     * released here. Pending reports are flushed either way.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!flashOn) {
            stopAll();
        }
        ReportManager.flushAll(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LTFlashControlReceiver.removeListener(LTApplication.getContext(), flashListener);
        // Always releases the torch when the view goes, whatever the switch state. Its auto-off
        // goes too, so it cannot turn off the torch of a later screen.
        LTApplication.removeRunnable(autoOffRunnable);
        stopAll();
    }

    /**
     * Each animation is loaded once per fragment and kept; the rotate animations get an accelerate
     * and decelerate interpolator only on API 11 and later.
     */
    private void loadAnimations() {
        if (openEnterAnim == null) {
            openEnterAnim = AnimationUtils.loadAnimation(LTApplication.getContext(), R.anim.lt_open_enter);
        }
        if (closeExitAnim == null) {
            closeExitAnim = AnimationUtils.loadAnimation(LTApplication.getContext(), R.anim.lt_activity_close_exit);
        }
        if (rotateAnim == null) {
            rotateAnim = AnimationUtils.loadAnimation(LTApplication.getContext(), R.anim.lt_rotate_indicator);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rotateAnim.setInterpolator(LTApplication.getContext(), android.R.interpolator.accelerate_decelerate);
            }
        }
        if (rotateReverseAnim == null) {
            rotateReverseAnim = AnimationUtils.loadAnimation(LTApplication.getContext(), R.anim.lt_rotate_indicator_reverse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rotateReverseAnim.setInterpolator(LTApplication.getContext(), android.R.interpolator.accelerate_decelerate);
            }
        }
    }

    /**
     * Finds and sizes the control views and sets their listeners. restoreState runs last because
     * it needs switchView and viewPager.
     */
    private void bindControls(ViewGroup root) {
        controlContainer = (RelativeLayout) root.findViewById(R.id.lt_rl_control_container);
        switchView = controlContainer.findViewById(R.id.lt_view_switch);
        switchUpView = controlContainer.findViewById(R.id.lt_view_switch_up);
        switchDownView = controlContainer.findViewById(R.id.lt_view_switch_down);
        View settingView = controlContainer.findViewById(R.id.lt_view_setting);
        RelativeLayout control = (RelativeLayout) controlContainer.findViewById(R.id.lt_rl_control);
        sizeIndicatorSheet(indicatorSheet);
        sizeControlContainer(control);
        sizeSwitchView(switchView);
        switchView.setOnClickListener(this);
        switchUpView.setOnClickListener(this);
        switchDownView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        restoreState();
    }


    /**
     * Each settings row is a twelfth of the screen height, for example 160 px on a 1920 px screen.
     * The product and feedback rows and their mask views are shown or hidden together from remote
     * config.
     */
    private void bindSettings(ViewGroup root) {
        int screenHeight = LTApplication.getScreenHeight(LTApplication.getContext());
        settingContainer = (RelativeLayout) root.findViewById(R.id.lt_rl_setting_container);
        int height = screenHeight / 12;
        TextView updateView = (TextView) settingContainer.findViewById(R.id.lt_tv_check_update);
        TextView feedbackView = (TextView) settingContainer.findViewById(R.id.lt_tv_feedback);
        TextView aboutUsView = (TextView) settingContainer.findViewById(R.id.lt_tv_about_us);
        TextView necessaryView = (TextView) settingContainer.findViewById(R.id.lt_tv_product_necessary);
        RelativeLayout shakeContainer = (RelativeLayout) settingContainer.findViewById(R.id.lt_rl_shake);
        updateView.getLayoutParams().height = height;
        feedbackView.getLayoutParams().height = height;
        aboutUsView.getLayoutParams().height = height;
        necessaryView.getLayoutParams().height = height;
        shakeContainer.getLayoutParams().height = height;
        View necessaryMask = settingContainer.findViewById(R.id.lt_view_product_necessary);
        View feedbackMask = settingContainer.findViewById(R.id.lt_view_feedback);
        View flashMask = settingContainer.findViewById(R.id.lt_view_light);
        shakeControlView = settingContainer.findViewById(R.id.lt_tv_shake_control);
        // canShowProductNecessary changes a stored counter, so this line is its only call during a
        // bind.
        boolean canShowNecessary = canShowProductNecessary();
        necessaryView.setVisibility(canShowNecessary ? View.VISIBLE : View.GONE);
        necessaryMask.setVisibility(canShowNecessary ? View.VISIBLE : View.GONE);
        boolean canShowFeedback = RemoteConfig.isNeedShowFeedback();
        feedbackView.setVisibility(canShowFeedback ? View.VISIBLE : View.GONE);
        feedbackMask.setVisibility(canShowFeedback ? View.VISIBLE : View.GONE);
        EventReporter.reportMustInstallAppear(canShowNecessary);
        boolean openShake = settingsStore.isNeedOpenShake();
        shakeControlView.setSelected(openShake);
        updateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        necessaryView.setOnClickListener(this);
        flashMask.setOnClickListener(this);
        shakeControlView.setOnClickListener(this);
    }

    /**
     * With the remote flag on, the first two calls raise the stored count from 0 to 1 and then
     * from 1 to 2 and return false, and every call after that returns true. With the flag off the
     * count is not touched.
     */
    private boolean canShowProductNecessary() {
        if (RemoteConfig.isShowProductNecessary()) {
            int total = settingsStore.getShowNeedProductCount();
            if (total >= 2) {
                return true;
            } else {
                settingsStore.setShowNeedProductCount(++total);
                settingsStore.save();
            }
        }
        return false;
    }

    /**
     * The control panel gets a fixed size of 175 by 272 dp, converted to pixels.
     */
    private void sizeControlContainer(RelativeLayout control) {
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
        int controlWidth = DensityUtils.dpToPx(175.0);
        int controlHeight = DensityUtils.dpToPx(272.0);
        controlParams.width = controlWidth;
        controlParams.height = controlHeight;
        control.setLayoutParams(controlParams);
    }

    /**
     * The indicator sheet is full width and a quarter of the screen tall, for example 480 px on a
     * 1920 px screen.
     */
    private void sizeIndicatorSheet(RelativeLayout indicatorSheet) {
        int screenHeight = LTApplication.getScreenHeight(LTApplication.getContext());
        RelativeLayout.LayoutParams sheetParams = (RelativeLayout.LayoutParams) indicatorSheet.getLayoutParams();
        int indicatorHeight = screenHeight / 4;
        sheetParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sheetParams.height = indicatorHeight;
        indicatorSheet.setLayoutParams(sheetParams);
    }

    /**
     * The switch gets a fixed size of 108 by 198 dp with a 30 dp top margin.
     */
    private void sizeSwitchView(View switchView) {
        RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
        int switchWidth = DensityUtils.dpToPx(108.0);
        int switchHeight = DensityUtils.dpToPx(198.0);
        int topMargin = DensityUtils.dpToPx(30.0);
        switchParams.width = switchWidth;
        switchParams.height = switchHeight;
        switchParams.topMargin = topMargin;
        switchView.setLayoutParams(switchParams);
    }


    /**
     * Status is reported on every call, but the torch is driven only when flashOn is true. Modes 0
     * and 1 run the steady light plus a 60 s or 30 s timeout, mode 2 runs the steady light with
     * only the general cutoff, and modes 3 and 4 run the strobe and SOS. Other values do nothing.
     * Callers run stopTimers first so that an earlier timeout cannot end the new mode.
     */
    private void startMode(int mode) {
        EventReporter.reportStatus(flashOn ? "status_open" : "stats_close", EventReporter.modeLabel(mode));
        if (flashOn) {
            switch (mode) {
                case 0:
                    startNormalMode();
                    LTApplication.postDelayed(modeTimeoutRunnable, 60000L);
                    break;
                case 1:
                    startNormalMode();
                    LTApplication.postDelayed(modeTimeoutRunnable, 30000L);
                    break;
                case 2:
                    startNormalMode();
                    break;
                case 3:
                    startFlashMode();
                    break;
                case 4:
                    startSosMode();
                    break;
            }
        }
    }

    /**
     * Removes the mode timeout and stops any strobe or SOS, but neither turns the torch off nor
     * removes autoOffRunnable.
     */
    private void stopTimers() {
        LTApplication.removeRunnable(modeTimeoutRunnable);
        releaseStrobe();
        releaseSos();
    }

    /**
     * Removing the cutoff before posting it again keeps only one pending, so its delay counts from
     * this start.
     */
    private void startNormalMode() {
        LTApplication.removeRunnable(autoOffRunnable);
        TorchController.turnOn();
        LTApplication.postDelayed(autoOffRunnable, RemoteConfig.getCloseFlashInterval());
    }

    /**
     * An earlier timer is stopped before a new one is made with an argument of 500, so two timers
     * never run together; the cutoff is reposted as in startNormalMode.
     */
    private void startFlashMode() {
        if (strobeTimer != null) {
            strobeTimer.stop();
        }
        LTApplication.removeRunnable(autoOffRunnable);
        strobeTimer = new StrobeTimer(500L);
        strobeTimer.start();
        LTApplication.postDelayed(autoOffRunnable, RemoteConfig.getCloseFlashInterval());
    }

    private void releaseStrobe() {
        if (strobeTimer != null) {
            strobeTimer.stop();
            strobeTimer = null;
        }
    }

    /**
     * An earlier SOS thread is cancelled before a new one starts; the cutoff is reposted as in
     * startNormalMode.
     */
    private void startSosMode() {
        if (sosThread != null) {
            sosThread.cancel();
        }
        LTApplication.removeRunnable(autoOffRunnable);
        sosThread = new StrobeThread();
        sosThread.start();
        LTApplication.postDelayed(autoOffRunnable, RemoteConfig.getCloseFlashInterval());
    }

    /**
     * Cancels and drops the SOS thread; repeated calls do nothing once it is null.
     */
    private void releaseSos() {
        if (sosThread != null) {
            sosThread.cancel();
            sosThread = null;
        }
    }

    /**
     * Timers stop before the torch goes off, so no strobe or SOS is left running once it is off.
     */
    private void stopFlashLight() {
        stopTimers();
        TorchController.turnOff();
    }

    /**
     * Like stopFlashLight, but also releases TorchController.
     */
    private void stopAll() {
        stopFlashLight();
        TorchController.release();
    }

    /**
     * Shared by both timeouts: it reports the time on, marks the switch off and releases the
     * torch.
     */
    private void onAutoOff() {
        reportFlashDuration();
        markFlashOff();
        stopAll();
    }

    /**
     * Left unchanged before bindControls has found switchView.
     */
    private void markFlashOff() {
        if (switchView != null) {
            switchView.setSelected(false);
            flashOn = false;
        }
    }

    /**
     * Every restore starts with the switch on and the saved mode. The mode fields all take that
     * mode, and lastSwitchTime starts the duration count.
     */
    private void restoreState() {
        if (switchView != null && viewPager != null) {
            switchView.setSelected(true);
            flashOn = true;
            currentMode = settingsStore.getShiftMode();
            previousMode = currentMode;
            lastMode = previousMode;
            lastSwitchTime = System.currentTimeMillis();
            autoStartIfNeeded();
        }
    }

    /**
     * On first install the pager move and an indicator spin run 300 ms later, and the flag is
     * cleared at once. Otherwise the pager moves at once. The page is mode + 1, so a saved mode 3
     * opens page 4.
     */
    private void autoStartIfNeeded() {
        if (settingsStore.isFirstInstall()) {
            LTApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentMode + 1);
                    }
                    if (rotateIndicator != null) {
                        rotateIndicator.startAnimation(rotateAnim);
                    }
                }
            }, 300);
            settingsStore.setFirstInstall(false);
            settingsStore.save();
        } else {
            viewPager.setCurrentItem(currentMode + 1);
        }
    }

    /**
     * Computed once and cached; a result of 0 would be computed again on each call.
     */
    public int getItemWidth() {
        if (itemWidth == 0) {
            itemWidth = computeItemWidth();
        }
        return itemWidth;
    }

    /**
     * Integer division drops the remainder, for example 1082 px / 5 gives 216 px.
     */
    public int computeItemWidth() {
        return getScreenWidth() / getItemsPerPage();
    }

    public int getItemsPerPage() {
        return 5;
    }

    protected int getScreenWidth() {
        return LTApplication.getScreenWidth(LTApplication.getContext());
    }

    /**
     * Runs later on the handler and scrolls to the negative of the given value, so callers pass
     * negative offsets for a scroll to the right.
     */
    private void scrollIndicatorTo(final int position) {
        LTApplication.post(new Runnable() {
            @Override
            public void run() {
                if (modeScroll != null) {
                    modeScroll.smoothScrollTo(-position, 0);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        LTApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateChecking = false;
            }
        }, 1000);
    }

    private class PageChangeListener implements LTViewPager.ViewPagerListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // One page of pager scroll moves the strip by one item width. For example at position
            // 2 with 540 px scrolled and items 216 px wide, move is -540 / 5 - 1 * 216 = -324, so
            // the strip scrolls to 324.
            int move = -positionOffsetPixels / getItemsPerPage() - (position - 1) % getItemsPerPage() * itemWidth;
            scrollIndicatorTo(move);
        }

        @Override
        public void onPageSelected(int position) {
            int effectivePosition = position;
            if (position == 0) {
                effectivePosition = position + 5;
            } else if (position == getItemsPerPage() + 1) {
                effectivePosition = position - 5;
            }
            // Jump from an edge copy to the matching real page
            if (effectivePosition != position) {
                viewPager.switchToItem(effectivePosition, false);
            }
            previousMode = currentMode;
            // The mode comes from the raw position, so an edge copy already gives the mode of its
            // real page: 0 gives 4 and 6 gives 0.
            currentMode = pageToMode(position);
            lastMode = currentMode;
            EventReporter.reportSlip(currentMode);
            settingsStore.setShiftMode(currentMode);
            settingsStore.save();
            stopTimers();
            startMode(currentMode);
        }
    }

    /**
     * Picks the spin direction from the mode order, with wrap-around: 4 to 0 spins forward and 0
     * to 4 spins back. Otherwise a higher mode spins forward and a lower one spins back, for
     * example 1 to 3 forward. Equal modes do nothing.
     */
    private void animateModeChange() {
        if (lastMode != selectedMode) {
            if(lastMode == 4 && selectedMode == 0) {
                rotateIndicator.startAnimation(rotateAnim);
            } else if(lastMode == 0 && selectedMode == 4) {
                rotateIndicator.startAnimation(rotateReverseAnim);
            }else if (lastMode < selectedMode) {
                rotateIndicator.startAnimation(rotateAnim);
            } else if(lastMode > selectedMode){
                rotateIndicator.startAnimation(rotateReverseAnim);
            }
        }
    }

    /**
     * Tilt rises from 0 to 45 degrees at half a screen of drag and falls back to 0 at a full
     * screen, for example 270 px or 810 px of drag on a 1080 px screen both give 22.5 degrees. The
     * sign follows the drag direction.
     */
    private void rotateSwitchForDrag(float dragOffset) {
        int screenWidth = LTApplication.getScreenWidth(LTApplication.getContext());
        float offset = Math.abs(dragOffset) / screenWidth;
        float degrees = 0.0f;
        if(offset > 0.5) {
            degrees = Math.abs(offset - 1.0f) * 90;
        } else {
            degrees = offset * 90;
        }
        if(dragOffset > 0) {
            if(rotateIndicator != null) {
                ViewRotator.setRotation(rotateIndicator, degrees);
            }
        } else {
            if(rotateIndicator != null) {
                ViewRotator.setRotation(rotateIndicator, -degrees);
            }
        }
    }

    private int pageToMode(int position) {
        // Page to mode: 1..5 map to 0..4, edge copy 0 maps to mode 4 and edge copy 6 maps to mode
        // 0. Mode 0 therefore sits on page 1, which is why callers use currentMode + 1.
        return position == 0 ? 4 : position == 6 ? 0 : position - 1;
    }

    /**
     * Binds the video layout. The ad title is used as the button text, with "more" when it is
     * empty, and the button is tagged as an app or content headline before the button and media
     * view are registered.
     */
    private void bindSimpleAd(View contentView) {
        TextView callToAction = (TextView) contentView.findViewById(R.id.native_ad_cta);
        MediaView mediaView = (MediaView)contentView.findViewById(R.id.native_ad_video);
        NativeAdAssets assets = mNativeAd.getNativeAdAssets();
        mediaView.setNativeAd(mNativeAd);

        String ctaText = assets.getTitle();
        callToAction.setText(TextUtils.isEmpty(ctaText) ? "more" : ctaText);

        if (assets.isAppInstallAd()) {
            callToAction.setTag(NativeAd.APP_AD_HEADLINE_VIEW);
        } else {
            callToAction.setTag(NativeAd.CONTENT_AD_HEADLINE_VIEW);
        }
        mNativeAd.registerViewForInteractionByNativeAdView(mNativeAdView, callToAction, mediaView);
    }

    /**
     * Binds the full layout. App install ads hide the body and show price and star rating; other
     * ads keep the body and use content tags. Only the button, headline, logo and image are
     * registered for interaction.
     */
    private void bindFullAd(View contentView) {
        TextView callToAction = (TextView) contentView.findViewById(R.id.native_ad_call_to_action);
        TextView headline = (TextView) contentView.findViewById(R.id.native_ad_headline);
        TextView body = (TextView) contentView.findViewById(R.id.native_ad_content);
        ImageView logo = (ImageView) contentView.findViewById(R.id.native_ad_logo);
        MediaView imageMedia = (MediaView) contentView.findViewById(R.id.native_ad_image);
        TextView rating = (TextView) contentView.findViewById(R.id.native_ad_rating);
        TextView price = (TextView) contentView.findViewById(R.id.native_ad_price);

        //bind info
        NativeAdAssets assets = mNativeAd.getNativeAdAssets();
        callToAction.setText(assets.getCallToAction());
        imageMedia.setNativeAd(mNativeAd);
        loadAdIcon(assets.getIcon(), logo);
        headline.setText(assets.getTitle());
        body.setText(assets.getDescription());
        callToAction.setText(assets.getCallToAction());
        //bind view for track
        if(assets.isAppInstallAd()) {
            body.setVisibility(View.GONE);
            price.setText(assets.getPrice());
            // The rating goes into the app_star string as its format argument.
            rating.setText(getString(R.string.app_star, assets.getRating()));
            price.setVisibility(View.VISIBLE);
            rating.setVisibility(View.VISIBLE);

            callToAction.setTag(NativeAd.APP_AD_CALL_TO_ACTION_VIEW);
            headline.setTag(NativeAd.APP_AD_HEADLINE_VIEW);
            logo.setTag(NativeAd.APP_AD_ICON_VIEW);
            imageMedia.setTag(NativeAd.APP_AD_IMAGE_VIEW);
            body.setTag(NativeAd.APP_AD_BODY_VIEW);
            price.setTag(NativeAd.APP_AD_PRICE_VIEW);
            rating.setTag(NativeAd.APP_AD_START_RATING_VIEW);
        } else {
            body.setText(assets.getDescription());
            callToAction.setTag(NativeAd.CONTENT_AD_CALL_TO_ACTION_VIEW);
            headline.setTag(NativeAd.CONTENT_AD_HEADLINE_VIEW);
            logo.setTag(NativeAd.CONTENT_AD_LOGO_VIEW);
            imageMedia.setTag(NativeAd.CONTENT_AD_IMAGE_VIEW);
            body.setTag(NativeAd.CONTENT_AD_BODY_VIEW);
        }

        mNativeAd.registerViewForInteractionByNativeAdView(mNativeAdView, callToAction,headline,logo,imageMedia);
    }

    /**
     * A local broadcast reaches only receivers registered in this process; the action is a fixed
     * prefix followed by the ad id.
     */
    private void sendNativeClickBroadcast(String id) {
        Intent intent = new Intent("com.ucweb.union.ads.native.click:" + id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The stub drawable is read on every call but used only when the icon or its URL is missing;
     * with a URL, the activity, the URL and the view are passed along the chain that starts at
     * u.a.
     */
    private void loadAdIcon(NativeAdAssets.Image icon, ImageView iconView) {
        Drawable stub = getResources().getDrawable(R.drawable.icon_stub);
        if(icon != null && !TextUtils.isEmpty(icon.getUrl())) {
            u.a(getActivity()).a(icon.getUrl()).a(iconView);
        } else {
            if(iconView != null) {
                iconView.setImageDrawable(stub);
            }
        }
    }
}
