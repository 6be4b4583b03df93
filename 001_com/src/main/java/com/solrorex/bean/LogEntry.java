/*
 * Base for analytics log records: prepare fills device and app details, then buildFullQuery or
 * buildShortQuery writes them as backtick-separated key=value pairs that subclasses extend.
 * Device-level values are static, gathered once on the first prepare in the process (detected by
 * productId still being null) and shared by every instance; timestamp, network, channel and MAC
 * are refreshed on each prepare. Every init step replaces null with an empty string apart from
 * channel, and prepare must run before a query is built, otherwise the fields still print as null.
 */
package com.solrorex.bean;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.solrorex.LTApplication;
import com.solrorex.util.ChannelManager;
import com.solrorex.util.DeviceInfo;
import com.solrorex.util.ReportUtils;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.utils.AppInfoUtil;
import com.welvotro.sdk.utils.DeviceInfoUtil;
import com.welvotro.sdk.utils.NetworkTypeUtil;

public abstract class LogEntry extends EventData {

	private static String appVersion;
	private static String romVersion;
	private static String uid;
	private static String imei;
	private static String imsi;
	private static String uuid;
	private static String model;
	private static String countryCode;
	private static String network;
	private static String ip;
	private static String productId;
	private static String isp;
	private static String province;
	private static String serialNumber;

	/**
	 * Per-instance values, set on each prepare.
	 */
	private String channel;
	private String timestamp;
	private String mac;

	private static void initProductId() {
		productId = "3001";
	}

	private static void initIp() {
		ip = "";
	}

	private static void initProvince() {
		province = "";
	}

	private static void initSerialNumber() {
		serialNumber = DeviceInfo.getSerialNumber();
		if (serialNumber == null) {
			serialNumber = "";
		}
	}

	private static void initModel() {
		model = DeviceInfoUtil.getModel();
		if (model == null) {
			model = "";
		}
	}

	private static void initRomVersion() {
		romVersion = "" + Build.VERSION.SDK_INT;
		if (romVersion == null) {
			romVersion = "";
		}
	}

	private static void initUid() {
		// Relies on imei and imsi being set first; uid becomes md5String of their concatenation
		// when either is non-empty, otherwise the empty string.
		if (!TextUtils.isEmpty(imei) || !TextUtils.isEmpty(imsi)) {
			uid = ImpressionTracker.md5String(imei + imsi, 0);
		}
		if (uid == null) {
			uid = "";
		}
	}

	private static void initIsp(Context context) {
		isp = DeviceInfoUtil.getOperatorName(context);
		if (isp == null) {
			isp = "";
		}
	}

	private static void initCountryCode(Context context) {
		Configuration c = context.getResources().getConfiguration();
		int mcc = c.mcc;
		// The mobile country code from the resource configuration, written in decimal; it is 0
		// when the configuration has none.
		countryCode = "" + mcc;
		if (countryCode == null) {
			countryCode = "";
		}
	}

	private static void initAppVersion(Context context) {
		appVersion = AppInfoUtil.getVersionName(context);
		if (appVersion == null) {
			appVersion = "";
		}
	}

	private static void initUuid(Context context) {
		uuid = DeviceInfo.getUuidMd5(context);
		if (uuid == null) {
			uuid = "";
		}
	}

	private static void initImsi(Context context) {
		imsi = DeviceInfo.getImsi(context);
		if (imsi == null) {
			imsi = "";
		}
	}

	private static void initImei(Context context) {
		imei = DeviceInfo.getImei(context);
		if (imei == null) {
			imei = "";
		}
	}

	@Override
	public void prepare() {
		Context context = LTApplication.getContext();
		// productId doubles as the once-only flag: initProductId runs first in this block and
		// makes it non-null, so later calls from any instance skip the whole device block. initUid
		// must stay after initImei and initImsi.
		if (productId == null) {
			initProductId();
			initAppVersion(context);
			initRomVersion();
			initModel();
			initSerialNumber();
			initImei(context);
			initImsi(context);
			initUid();
			initUuid(context);
			initCountryCode(context);
			initIsp(context);
			initProvince();
			initIp();
		}

		// These run on every prepare, so each record gets its own time and the current network,
		// channel and MAC.
		initTimestamp();
		initNetwork(context);
		initChannel(context);
		initMac(context);
	}

	private void initMac(Context context) {
		mac = DeviceInfo.getMacAddress(context);
		if (mac == null) {
			mac = "";
		}
	}

	private void initChannel(Context context) {
		channel = ChannelManager.getChannelId(context);
	}

	private void initNetwork(Context context) {
		String net = NetworkTypeUtil.getNetworkType(context);
		if (net != null) {
			// network is static, so this also changes what any other already prepared instance
			// prints.
			network = net;
		} else {
			network = "";
		}
	}

	private void initTimestamp() {
		timestamp = ReportUtils.formatTimestamp(System.currentTimeMillis());
	}

	public abstract String getEventType();

	@Override
	public StringBuilder buildFullQuery() {
		StringBuilder builder = new StringBuilder();
		// Full form: lt with the event type first, then productid, t, ip, imei, model, imsi, uid,
		// uuid, rom, ver, ch, cc, prov, isp, net, mac, sn, each ending with a backtick so
		// subclasses can append more pairs directly.
		builder.append("lt=").append(getEventType()).append("`").append("productid=")
				.append(productId).append("`").append("t=").append(timestamp).append("`")
				.append("ip=").append(ip).append("`").append("imei=").append(imei).append("`")
				.append("model=").append(model).append("`").append("imsi=").append(imsi)
				.append("`").append("uid=").append(uid).append("`").append("uuid=").append(uuid)
				.append("`").append("rom=").append(romVersion).append("`").append("ver=")
				.append(appVersion).append("`").append("ch=").append(channel).append("`")
				.append("cc=").append(countryCode).append("`").append("prov=").append(province)
				.append("`").append("isp=").append(isp).append("`").append("net=").append(network)
				.append("`").append("mac=").append(mac).append("`").append("sn=")
				.append(serialNumber).append("`");
		return builder;
	}

	@Override
	public StringBuilder buildShortQuery() {
		StringBuilder builder = new StringBuilder();
		// Same pairs as the full form but without the leading lt event type; subclasses that need
		// it in the short form append it themselves.
		builder.append("productid=").append(productId).append("`").append("t=").append(timestamp)
				.append("`").append("ip=").append(ip).append("`").append("imei=").append(imei)
				.append("`").append("model=").append(model).append("`").append("imsi=").append(imsi)
				.append("`").append("uid=").append(uid).append("`").append("uuid=").append(uuid)
				.append("`").append("rom=").append(romVersion).append("`").append("ver=")
				.append(appVersion).append("`").append("ch=").append(channel).append("`")
				.append("cc=").append(countryCode).append("`").append("prov=").append(province)
				.append("`").append("isp=").append(isp).append("`").append("net=").append(network)
				.append("`").append("mac=").append(mac).append("`").append("sn=")
				.append(serialNumber).append("`");

		return builder;
	}
}
