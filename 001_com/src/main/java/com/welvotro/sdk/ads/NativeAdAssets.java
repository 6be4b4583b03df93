/*
 * Wraps a Params bag of native-ad assets and reads each asset by a fixed integer key, with typed
 * getters that mostly fall back to an empty string, zero or another default when the asset is
 * absent. The int ASSET_* ids are the keys the getters pass to Params.get. The String constants
 * are textual keys that no getter in this class reads. Image is the value type stored under the
 * icon, cover-list and AdChoices-icon ids, and two helpers flatten the cover list into one string.
 */
package com.welvotro.sdk.ads;

import android.text.TextUtils;

import com.welvotro.sdk.base.Params;

import java.util.List;

/**
 * The Params reference is final, so every getter reads the same asset bag for the life of the
 * object; whether that bag changes is up to whoever owns it.
 */
public final class NativeAdAssets {

    /**
     * These string keys are not used by any getter here; the getters look assets up by the int
     * ASSET_* ids further down.
     */
    public static final String AD_ID = "ad_id";

    public static final String AD_TAG = "ad_tag";

    public static final String AD_TYPE = "ad_type";

    public static final String AD_STYLE = "ad_style";

    public static final String AD_CHOICE_CLICKE_URL = "choice_click_url";

    /**
     * Each ad source has a name string and four also carry an int code; the name string is what
     * advertiser() results are compared against, as NativeAdView does with GOOGLE.
     */
    public static final String FACEBOOK = "facebook";
    public static final int FACEBOOK_VALUE = 2;

    public static final String UNION = "union";
    public static final int UNION_VALUE = 1;

    public static final String GOOGLE = "admob";
    public static final int GOOGLE_VALUE = 3;

    public static final String UMENG = "umeng";
    public static final int UMENG_VALUE = 4;

    public static final String VUNGLE = "vungle";

    public static final String UNITY = "unity";
    public static final String ADCOLONY = "adcolony";

    public static final String AD_ADMOB_ADVERTISER = "admob_advertiser";

    public static final String AD_REFRESH_INTERVAL = "ad_refresh_interval";

    public static final String AD_UNIQUE_ID = "uniqueId";

    public static final String AD_CHOICE_ICON = "choice_icon";

    public static final String AD_CHOICN_ICON_WIDTH = "choice_width";

    public static final String AD_CHOICN_ICON_HEIGHT = "choice_height";

    /**
     * Integer asset ids grouped by hundreds: 1xx text and id fields, 201 the icon, 301 the cover
     * list, 401 the native ad type and 5xx custom fields, plus 1001 for the refresh interval.
     */
    public static final int ASSET_TITLE = 100;
    public static final int ASSET_DESCRIPTION = 101;
    public static final int ASSET_CALL_TO_ACTION = 102;
    public static final int ASSET_RATING = 104;
    public static final int ASSET_PRICE = 105;
    public static final int ASSET_AD_STYLE = 106;
    public static final int ASSET_AD_SUBTITLE = 107;
    public static final int ASSET_AD_ID = 108;
    public static final int ASSET_DSP_ID = 109;
    public static final int ASSET_ID = 110;

    //ICON
    public static final int ASSET_ICON = 201;

    //COVER
    public static final int ASSET_COVER_LIST = 301;

    //自定义部分
    public static final int ASSET_AD_CHOICES_ICON = 501;

    public static final int ASSET_AD_CHOICES_CLICK_URL = 502;

    /**
     * Height is 515 and width 514, the reverse of their declaration order, so match these by value
     * rather than by position.
     */
    public static final int ASSET_AD_CHOICES_HEIGHT = 515;

    public static final int ASSET_AD_CHOICES_WIDTH = 514;

    public static final int ASSET_AD_TAG = 503;

    public static final int ASSET_CHANNEL = 513;

    public static final int ASSET_AD_TYPE=504;

    public static final int ASSET_DEEPLINK=505;

    public static final int ASSET_PKG=506;

    public static final int ASSET_ADVERTISER=507;

    public static final int ASSET_POSITION=508;

    public static final int ASSET_AD_SIGN=509;

    public static final int ASSET_CPT_START_TIME = 510;

    public static final int ASSET_CPT_END_TIME = 511;

    public static final int ASSET_REFRESH_NUM = 512;

    /**
     * No getter in this class reads this id; callers reach it through get(field, defaultValue).
     */
    public static final int ASSET_REFRESH_INTERVAL = 1001;

    //native ad type
    public static final int ASSET_NATIVE_AD_TYPE = 401;

    /**
     * Values stored under ASSET_NATIVE_AD_TYPE; isAppInstallAd and isAdmobContentAd compare
     * against them.
     */
    public static final int NATIVE_AD_TYPE_APP_INSTALL = 1;
    public static final int NATIVE_AD_TYPE_CONTENT = 2;

    /**
     * Possible results of getAdSign(), which parses the stored string as an int.
     */
    public static final int NATIVE_AD_SIGN_NORMOL=0;
    public static final int NATIVE_AD_SIGN_SOFT=1;

    public static final String NATIVE_AD_TYLE="native_ad_style";

    /**
     * Only getCoversString and getImagesUrl check this for null; every other getter dereferences
     * it directly, so a null Params makes them throw NullPointerException.
     */
    private final Params mAssets;


    public NativeAdAssets(final Params assets) {
        mAssets = assets;
    }

    /**
     * Route for ids that have no dedicated getter; the stored value comes back as T, so the
     * default should have the same type as what is stored under field.
     */
    public final <T> T get(int field, T defaultValue) {
        return mAssets.get(field, defaultValue);
    }

    /**
     * Uses the one-argument Params.get with no default, so an absent URL yields whatever Params
     * returns for a missing key.
     */
    public final String getAdChoicesClickUrl() {
        return mAssets.get(ASSET_AD_CHOICES_CLICK_URL);
    }

    public final int getAdChoicesHeight(){
        return mAssets.get(ASSET_AD_CHOICES_HEIGHT, 0);
    }

    public final Image getAdChoicesIcon() {
        return mAssets.get(ASSET_AD_CHOICES_ICON);
    }

    public final int getAdChoicesWidth() {
        return mAssets.get(ASSET_AD_CHOICES_WIDTH, 0);
    }

    /**
     * The sign is stored as a string and parsed here; absence gives "0" and so
     * NATIVE_AD_SIGN_NORMOL, while a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public final int getAdSign() {
        return Integer.valueOf(mAssets.get(ASSET_AD_SIGN,"0"));
    }

    /**
     * Returns the int style as text, e.g. a stored 3 becomes "3" and an absent style becomes "0".
     */
    @Deprecated
    public final String getAdStyle() {
        return String.valueOf(getAdStyleInt());
    }

    public final int getAdStyleInt() {
        return mAssets.get(ASSET_AD_STYLE, 0);
    }

    public final String getAdTag() {
        return mAssets.get(ASSET_AD_TAG,"");
    }

    public final String getAdType() {
        return mAssets.get(ASSET_AD_TYPE,"");
    }

    /**
     * Falls back to the literal string "NULL", not to null or an empty string.
     */
    public final String getAdmobAdvertiserForContentAd() {
        return mAssets.get(ASSET_ADVERTISER,"NULL");
    }

    public final String getAssetId() {
        return mAssets.get(ASSET_ID,"");
    }

    public final String getCallToAction() {
        return mAssets.get(ASSET_CALL_TO_ACTION,"");
    }

    public final String getChannel() {
        return mAssets.get(ASSET_CHANNEL);
    }

    /**
     * Returns null when no list is stored; a stored list must be non-empty, since get(0) on an
     * empty list throws IndexOutOfBoundsException.
     */
    public final Image getCover() {
        List<Image> covers = getCovers();
        if(covers==null){
            return null;
        }
        return covers.get(0);
    }

    public final List<Image> getCovers() {
        return mAssets.get(ASSET_COVER_LIST);
    }

    /**
     * Builds "N" followed by each Image's toString plus ";", so two covers give "Nurl: a ...;url:
     * b ...;" and no list gives just "N".
     */
    public final String getCoversString() {
        String s = "N";
        if (mAssets != null) {
            List<Image> images = mAssets.get(ASSET_COVER_LIST);
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    s += images.get(i) + ";";
                }
            }
        }
        return s;
    }

    public final String getDeepLink() {
        return mAssets.get(ASSET_DEEPLINK,"");
    }

    public final String getDescription() {
        return mAssets.get(ASSET_DESCRIPTION,"");
    }

    public final String getDspId() {
        return mAssets.get(ASSET_DSP_ID,"");
    }

    public final Image getIcon() {
        return mAssets.get(ASSET_ICON);
    }

    public final String getId() {
        return mAssets.get(ASSET_AD_ID,"");
    }

    /**
     * Joins the cover URLs with ";" without a trailing separator: URLs a and b give "a;b", and an
     * absent or empty list gives "".
     */
    public final String getImagesUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mAssets != null) {
            List<Image> images = mAssets.get(ASSET_COVER_LIST);
            if (images != null) {
                for (Image image : images) {
                    stringBuilder.append(image.getUrl()).append(";");
                }
                // The guard is needed because an empty list leaves no trailing ";" to delete.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            }
        }
        return stringBuilder.toString();
    }

    public final String getPkg() {
        return mAssets.get(ASSET_PKG,"");
    }

    /**
     * Defaults to 4 when no position is stored.
     */
    public final int getPosition(){
        return mAssets.get(ASSET_POSITION,4);
    }

    public final String getPrice() {
        return mAssets.get(ASSET_PRICE,"");
    }

    public final Double getRating() {
        return mAssets.get(ASSET_RATING,0.0);
    }

    public final String getRefreshNum(){
        return mAssets.get(ASSET_REFRESH_NUM);
    }

    public final String getSubTitle() {
        return mAssets.get(ASSET_AD_SUBTITLE,"");
    }

    public final String getTitle() {
        return mAssets.get(ASSET_TITLE,"");
    }

    /**
     * The stored Integer is unboxed for the comparison with 2; a missing type returns false
     * instead of throwing on unboxing null.
     */
    public final boolean isAdmobContentAd() {
        Integer adType = mAssets.get(ASSET_NATIVE_AD_TYPE);
        return adType != null && adType == NATIVE_AD_TYPE_CONTENT;
    }

    public final boolean isAppInstallAd() {
        Integer adType = mAssets.get(ASSET_NATIVE_AD_TYPE);
        return adType != null && adType == NATIVE_AD_TYPE_APP_INSTALL;
    }

    /**
     * Decided by the package name, not by getDeepLink(): any non-empty pkg makes this true.
     */
    public final boolean isDeepLink() {
        return !TextUtils.isEmpty(getPkg());
    }

    @Override
    public final String toString() {
        return "NativeAdAssets:getAdType:" + getAdType() + " getDeepLink:" + getDeepLink() + " getTitle:" + getTitle() + " getDescription:" + getDescription();
    }

    /**
     * loadState is a public mutable field starting at STATE_DEFAULT that nothing in this class
     * reads; the size fields are final and set once by whichever constructor runs, with the unused
     * ones left at 0.
     */
    public static class Image {
        public static final int STATE_DEFAULT = 0;
        public static final int STATE_SUCESS = 1;
        public static final int STATE_FAIL = 2;
        public static final int STATE_REPIT = 3;
        public int loadState = STATE_DEFAULT;
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;
        private final double mScale;
        private final float mAspectRatio;


        /**
         * URL-only form: width, height, scale and aspect ratio all stay 0.
         */
        public Image(String url) {
            mUrl = url;
            mWidth = 0;
            mHeight = 0;
            mScale = 0;
            mAspectRatio = 0;
        }

        public Image(String url, double scale) {
            mUrl = url;
            mWidth = 0;
            mHeight = 0;
            mScale = scale;
            mAspectRatio = 0;
        }

        /**
         * The overload is picked by argument type: a float such as 1.5f lands here, while a double
         * such as 1.5 picks the scale constructor.
         */
        public Image(String url, float aspectRatio) {
            mUrl = url;
            mAspectRatio = aspectRatio;
            mWidth = 0;
            mHeight = 0;
            mScale = 0;

        }

        /**
         * Aspect ratio is width over height in float, e.g. 1200 by 628 gives about 1.91; a height
         * of 0 gives Infinity, or NaN when width is also 0, instead of an exception.
         */
        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
            mScale = 0;
            mAspectRatio = 1.f * width / height;
        }

        public float getAspectRatio() {
            return mAspectRatio;
        }

        public int getHeight() {
            return mHeight;
        }

        public double getScale() {
            return mScale;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        @Override
        public String toString() {
            return "url: " + mUrl + " width:" + mWidth + " height:" + mHeight + " scale:" + mScale + " aspectRatio" + mAspectRatio;
        }
    }

    /**
     * More textual keys, again not read by any getter here; icon and cover size keys are kept
     * separate.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "desc";
    public static final String CALL_TO_ACTION = "cta";
    public static final String RATING = "rating";
    public static final String PRICE = "price";
    public static final String SUB_TITLE = "sub_title";

    public static final String ICON_URL = "icon";
    public static final String ICON_WIDTH = "width";
    public static final String ICON_HEIGHT = "height";
    public static final String ICON_SCALE = "scale";

    public static final String COVER = "cover";
    public static final String COVER_LIST = "cover_list";
    public static final String COVER_WIDTH = "cover_width";
    public static final String COVER_HEIGHT = "cover_height";
    public static final String COVER_SCALE = "cover_scale";

    public static final String AD_DATA = "ad_data";


}
