/*
 * Click log record: every field defaults to an empty string and is appended after the shared
 * LogEntry pairs as action, module, page, ck_url, resType, position, app_id, app_name, keyword, f,
 * pack_id, source, id and extra. The full form gets lt=click from LogEntry at its front; the short
 * form, whose shared part has no lt, appends lt=click itself just before action.
 */
package com.solrorex.bean;

public class TrackEvent extends LogEntry {

	/**
	 * Static and set once to click in the static initializer, so every instance reports the same
	 * type.
	 */
	private static String eventType;

	static {
		eventType = "click";
	}

	/**
	 * Empty-string defaults make unset fields print as empty values rather than null.
	 */
	public String name = "";
	public String source = "";
	public String id = "";
	public String extra = "";
	public String appId = "";
	public String appName = "";
	public String module = "";
	public String resType = "";
	public String keyword = "";
	public String position = "";
	public String page = "";
	public String ckUrl = "";
	public String fParam = "";
	public String packId = "";

	@Override
	public String getEventType() {
		return eventType;
	}

	@Override
	public StringBuilder buildFullQuery() {
		StringBuilder builder = super.buildFullQuery();
		builder.append("action=").append(name).append("`").append("module=").append(module)
				.append("`").append("page=").append(page).append("`").append("ck_url=")
				.append(ckUrl).append("`").append("resType=").append(resType).append("`")
				.append("position=").append(position).append("`").append("app_id=").append(appId)
				.append("`").append("app_name=").append(appName).append("`").append("keyword=")
				.append(keyword).append("`").append("f=").append(fParam).append("`")
				.append("pack_id=").append(packId).append("`").append("source=").append(source)
				.append("`").append("id=").append(id).append("`").append("extra=").append(extra).append("`");

		return builder;
	}

	@Override
	public StringBuilder buildShortQuery() {
		StringBuilder builder = super.buildShortQuery();
		// The short prefix from LogEntry ends at sn, so a record with name set to x reads
		// ...sn=...`lt=click`action=x`... from here on.
		builder.append("lt=").append(eventType).append("`").append("action=").append(name)
				.append("`").append("module=").append(module).append("`").append("page=")
				.append(page).append("`").append("ck_url=").append(ckUrl).append("`")
				.append("resType=").append(resType).append("`").append("position=").append(position)
				.append("`").append("app_id=").append(appId).append("`").append("app_name=")
				.append(appName).append("`").append("keyword=").append(keyword).append("`")
				.append("f=").append(fParam).append("`").append("pack_id=").append(packId)
				.append("`").append("source=").append(source).append("`").append("id=").append(id)
				.append("`").append("extra=").append(extra).append("`");

		return builder;
	}

}
