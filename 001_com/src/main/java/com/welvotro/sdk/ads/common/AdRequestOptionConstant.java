/*
 * Holds shared constants for ad requests: integer option ids, string option keys, request
 * parameter names, new-user flag values and string error codes. The class is final and has only
 * static constants, so it is referenced and never extended or instantiated for state. Integer ids
 * and string keys are separate spaces, so callers must use the type their lookup expects.
 */
package com.welvotro.sdk.ads.common;

public final class AdRequestOptionConstant {
    /**
     * Option id 1 stands apart from the block that starts at 100. A new int option must not reuse
     * a value already taken, because ids are compared by value and two names sharing one number
     * could not be told apart.
     */
    public static final int OPTION_ALL_KEY_VALUE_MAP = 1;
    /**
     * Ids 100 to 133 run without gaps, one per option, so the next free value in this block is
     * 134.
     */
    public static final int OPTION_REQUEST_UNIQUE_ID = 100;
    public static final int OPTION_PLACEMENT_ID = 101;
    public static final int OPTION_TEST_DEVICE_ID = 102;
    public static final int OPTION_KEY_VALUE_MAP = 103;
    public static final int OPTION_MANUAL_SET_PLACEMENT_ID = 104;
    public static final int OPTION_ADVERTISING_ID = 105;
    public static final int OPTION_URL_ID = 106;
    public static final int OPTION_CP_ID = 107;
    public static final int OPTION_CHANNAL_ID = 108;
    public static final int OPTION_LATITUDE = 109;
    public static final int OPTION_LONGITUDE = 110;
    public static final int OPTION_KEYWORD = 111;
    public static final int OPTION_ARTICLE_ID = 112;
    public static final int OPTION_PAGENO = 113;
    public static final int OPTION_KEY_BID = 114;
    public static final int OPTION_KV_STRING = 115;
    public static final int OPTION_REQUEST_MODE = 116;
    public static final int OPTION_CITY_CODE = 117;
    public static final int OPTION_PROVINCE = 118;
    public static final int OPTION_COUNTRY = 119;
    public static final int OPTION_SVER = 120;
    public static final int OPTION_CH = 121;
    public static final int OPTION_IS_PRELOAD = 122;
    public static final int OPTION_IS_GET_AD = 123;
    public static final int OPTION_IS_LOAD_AD = 124;
    public static final int OPTION_IMAGELOADER = 125;
    public static final int OPTION_IS_CONTINUE_LOAD_AD = 126;
    public static final int OPTION_KEY_STARTCOUNT = 127;
    public static final int OPTION_FLASH_KEY_MODE = 128;
    public static final int OPTION_AD_START = 129;
    public static final int OPTION_AD_LOAD_START_TIME = 130;
    public static final int OPTION_AD_SPLASH = 131;
    public static final int OPTION_AD_LOAD_COST = 132;
    public static final int OPTION_AD_LOAD_TYPE = 133;
    /**
     * Unlike the options above, this option and OPTION_IS_COMMERCIAL are String keys, not int ids.
     */
    public static final String OPTION_AD_CHOICES_PLACEMENT = "ad_choices_place";

    public static final String OPTION_IS_COMMERCIAL = "com_rate";
    /**
     * Each constant's value is the literal key text, so renaming a constant is harmless but
     * changing its string changes the key itself.
     */
    public static final String KEY_ADID = "adid";
    public static final String KEY_ANDROID_ID = "androidId";
    public static final String KEY_AID = "aid";
    public static final String KEY_AD_SLOT = "ad_slot";
    public static final String KEY_ASID = "asid";
    public static final String KEY_BID = "bid";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CITY = "city";
    public static final String KEY_CN = "cn";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_DEVICE_ID = "deviceid";
    public static final String KEY_FORMAT = "format_type";
    public static final String KEY_IP = "ip";
    public static final String KEY_IS_NEW = "is_new";
    public static final String KEY_IS_PRELOAD = "is_preload";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_LANG = "m_os_language";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_MODEL = "model";
    public static final String KEY_NET = "net";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_PF = "pf";
    public static final String KEY_PKG_NAME = "pkg";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_REFRESH_NUM = "refresh_num";
    public static final String KEY_REQUEST_MODE = "r_mode";
    public static final String KEY_REQ_NUM = "req_num";
    public static final String KEY_SDK_VC = "sdk_vc";
    public static final String KEY_SDK_VN = "sdk_vn";
    public static final String KEY_UTDID = "utdid";
    public static final String KEY_VC = "vc";
    public static final String KEY_VN = "vn";
    public static final String KEY_TZ = "tz";
    public static final String KEY_UA = "ua";
    public static final String KEY_ISP = "isp";

    /**
     * The string KEY_PAGENO and the int OPTION_PAGENO (113) are distinct constants of different
     * types, and the same holds for KEY_START_COUNT and OPTION_KEY_STARTCOUNT (127).
     */
    public static final String KEY_CP = "cp";
    public static final String KEY_ARTICLE_ID = "articleId";
    public static final String KEY_FAIL_REASON = "reason";
    public static final String KEY_IMG_LOAD = "img_load";
    public static final String KEY_INSIGHT_URL = "insight_url";
    public static final String KEY_LOG_URL = "log_url";
    public static final String KEY_MEDIATION_URL = "mediation_url";
    public static final String KEY_MODE = "key_mode";
    public static final String KEY_PIC = "pic";
    public static final String KEY_PAGENO = "pageno";
    public static final String KEY_START_COUNT = "startCount";
    public static final String KEY_URL = "url";
    public static final String KEY_SVER = "sver";

    /**
     * These flag values are ints, while the ERROR_ codes below are Strings, so IS_NEW (1) is not
     * equal to ERROR_IS_NEW ("1").
     */
    public static final int IS_NOT_NEW = 0;
    public static final int IS_NEW = 1;

    /**
     * Error codes are the one-character strings "1" to "4", each distinct, and as Strings they are
     * compared with equals, not ==.
     */
    public static final String ERROR_IS_NEW = "1";
    public static final String ERROR_NO_COMMERCIAL = "2";
    public static final String ERROR_MEDIATION_IS_NULL = "3";
    public static final String ERROR_NO_CACHE = "4";

}
