/*
 * Error report event that builds one record of backtick-separated key=value pairs from device,
 * build and error details given to its constructor. Null strings passed in become empty strings,
 * except channel, so only ch can print as null. prepare does nothing, and the short form is the
 * same as the full one.
 */
package com.solrorex.bean;

public class ErrorReport extends EventData {

	/**
	 * Static, so shared by all instances, and written into every record as debug=2.
	 */
	private static int debug = 2;
	private String productId = "3001";
	private String time;
	private String model;
	private String romVersion;
	private byte root;
	private String network;
	private String channel;
	private String version;
	private String imei;
	private int errorChainNum;
	private String error;
	private byte type;
	private byte sourceType;

	public ErrorReport(String time, String model, byte root, String romVersion, String network,
			String channel, String version, String imei, int errorChainNum, String error,
			byte type, byte sourceType) {
		super();
		this.time = time;
		if (this.time == null) {
			this.time = "";
		}
		this.model = model;
		if (this.model == null) {
			this.model = "";
		}
		this.romVersion = romVersion;
		if (this.romVersion == null) {
			this.romVersion = "";
		}
		this.root = root;
		this.network = network;
		if (this.network == null) {
			this.network = "";
		}
		this.version = version;
		if (this.version == null) {
			this.version = "";
		}
		this.imei = imei;
		if (this.imei == null) {
			this.imei = "";
		}
		this.error = error;
		if (this.error == null) {
			this.error = "";
		}
		this.channel = channel;
		this.type = type;
		this.errorChainNum = errorChainNum;
		this.sourceType = sourceType;
	}

	@Override
	public void prepare() {

	}

	@Override
	public StringBuilder buildFullQuery() {
		StringBuilder builder = new StringBuilder();
		// Field order is fixed: productid, time, model, root, rom, net, ch, version, imei,
		// erroChainNum, type, sourceType, debug, error, each followed by a backtick. Byte fields
		// print as decimal numbers, e.g. a root of 1 gives root=1.
		builder.append("productid=").append(productId).append("`").append("time=").append(time)
				.append("`").append("model=").append(model).append("`").append("root=").append(root)
				.append("`").append("rom=").append(romVersion).append("`").append("net=")
				.append(network).append("`").append("ch=").append(channel).append("`")
				.append("version=").append(version).append("`").append("imei=").append(imei)
				.append("`").append("erroChainNum=").append(errorChainNum).append("`")
				.append("type=").append(type).append("`").append("sourceType=").append(sourceType)
				.append("`").append("debug=").append(debug).append("`").append("error=")
				.append(error).append("`");

		return builder;
	}

	@Override
	public StringBuilder buildShortQuery() {
		return buildFullQuery();
	}

}
