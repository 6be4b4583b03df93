/*
 * Plain holder for update information about an app package: ids, version code and name,
 * description, download location, update time, size, force-update flag and name, with a toString
 * for logging.
 */
package com.solrorex.bean;

public class Config {

	public String productId;

	public String packageName;

	public int versionCode;

	public String versionName;

	public String updateDescription;

	public String downloadUrl;

	public long updateTime;

	public long size;

	/**
	 * An int flag rather than a boolean; toString prints it under the label isForceUpdate.
	 */
	public int forceUpdate;

	public String appName;

	@Override
	public String toString() {
		return "LTUpdateBean{"
				+
				"productId='"
				+ productId
				+ '\''
				+
				", versionCode="
				+ versionCode
				+
				", packageName='"
				+ packageName
				+ '\''
				+
				", versionName='"
				+ versionName
				+ '\''
				+
				", updateDes='"
				+ updateDescription
				+ '\''
				+
				", downloadUrl='"
				+ downloadUrl
				+ '\''
				+
				", updateTime="
				+ updateTime
				+
				", size="
				+ size
				+
				", isForceUpdate="
				+ forceUpdate
				+
				", name='"
				+ appName
				+ '\''
				+ '}';
	}
}
