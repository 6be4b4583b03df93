/*
 * Builds the shared head of one log record as a chain of key=value fields, each closed by a
 * backtick. The subclass supplies the record type through getModuleName, and buildLogString
 * appends device, locale, loader and host app fields in a fixed order. Most fields are looked up
 * once and kept in static caches that every subclass instance shares, so the first record pays for
 * the DeviceInfoUtil, AppInfoUtil and Build lookups. The rom field is cached per instance. The
 * network type is read fresh on each call. Subclasses keep appending to the returned builder.
 */
package com.welvotro.sdk.log;

import android.os.Build;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.utils.AppInfoUtil;
import com.welvotro.sdk.utils.DeviceInfoUtil;
import com.welvotro.sdk.utils.NetworkTypeUtil;

/**
 * 日志基础数据
 * <p>
 * baseinfo要提供的数据
 * <ul>
 * <li>国家</li>
 * <li>语言</li>
 * <li>device_model：{@link Build#MODEL}</li>
 * <li>device_brand：{@link Build#BRAND}（小写）</li>
 * <li>device_rom_version：{@link Build.VERSION#SDK_INT}</li>
 * <li>loader_version_name：{@link ISBuildConfig#LOADER_VERSION_NAME}</li>
 * <li>loader_version_code：{@link ISBuildConfig#LOADER_VERSION_CODE}</li>
 * <li>host_pkg_name：host包名</li>
 * <li>host_version_name：host版本名</li>
 * <li>host_version_code：host版本号</li>
 * <li>isp：运营商</li>
 * <li>net：网络类型</li>
 * </ul>
 */
public abstract class BaseLogInfo {

    /**
     * 国家
     */
    private static String cachedCountry;

    /**
     * 语言
     */
    private static String cachedLanguage;

    /**
     * 手机型号 {@link Build#MODEL}
     */
    private static String cachedModel;

    /**
     * 手机品牌 {@link Build#BRAND}
     */
    private static String cachedBrand;

    /**
     * android版本号 {@link Build.VERSION#SDK_INT}
     */
    private String cachedRom;

    /**
     * 运营商
     */
    private static String cachedIsp;

    /**
     * host包名
     */
    private static String cachedHostPackage;

    /**
     * host版本名
     */
    private static String cachedHostVersionName;

    /**
     * host版本号
     */
    private static String cachedHostVersionCode;

    /**
     * Value written as the lt field, the first key of every record; it tells the receiver which
     * kind of record follows.
     */
    protected abstract String getModuleName();

    /**
     * Returns the mutable builder rather than a string, so a subclass can append its own fields
     * after the trailing backtick. Each cached field assigns inside the ternary: when the cache is
     * null, the lookup result is stored and appended in one step. A lookup that itself returns
     * null leaves its cache null, so it runs again on the next call and is appended as the text
     * null.
     */
    public StringBuilder buildLogString() {
        StringBuilder sb = new StringBuilder();
        // Output starts like lt=loader`country=..`lang=..` and every field ends with a backtick so
        // the next key follows directly. SdkApplication.getContext() must already be set, because
        // the host fields call methods on it directly.
        sb.append("lt=").append(getModuleName())
                .append("`country=").append(cachedCountry == null ? cachedCountry = DeviceInfoUtil.getCountry() : cachedCountry)
                .append("`lang=").append(cachedLanguage == null ? cachedLanguage = DeviceInfoUtil.getLanguage() : cachedLanguage)
                .append("`model=").append(cachedModel == null ? (cachedModel = Build.MODEL) : cachedModel)
                .append("`brand=").append(cachedBrand == null ? (cachedBrand = (Build.BRAND == null ? Build.BRAND : Build.BRAND.toLowerCase())) : cachedBrand)
                .append("`rom=").append(cachedRom == null ? (cachedRom = Build.VERSION.SDK_INT + "") : cachedRom)
                .append("`loader_vn=").append(ISBuildConfig.LOADER_VERSION_NAME)
                .append("`loader_vc=").append(ISBuildConfig.LOADER_VERSION_CODE + "")
                .append("`host_pn=").append(cachedHostPackage == null ? (cachedHostPackage = SdkApplication.getContext().getPackageName()) : cachedHostPackage)
                .append("`host_vn=").append(cachedHostVersionName == null ? (cachedHostVersionName = CommonUtils.valueOrDefault(AppInfoUtil.getVersionName(SdkApplication.getContext()), "")) : cachedHostVersionName)
                .append("`host_vc=").append(cachedHostVersionCode == null ? (cachedHostVersionCode = "" + AppInfoUtil.getVersionCode(SdkApplication.getContext())) : cachedHostVersionCode)
                .append("`isp=").append(cachedIsp == null ? (cachedIsp = DeviceInfoUtil.getOperatorName(SdkApplication.getContext())) : cachedIsp)
                .append("`net=").append(NetworkTypeUtil.getNetworkType(SdkApplication.getContext()))
                .append("`");


        return sb;

    }
}
