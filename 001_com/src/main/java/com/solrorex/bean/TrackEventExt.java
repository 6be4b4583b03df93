/*
 * Generic event log record of type event, built like the click record but adding label, value,
 * message and code pairs and writing packId in camel case. Fields default to empty strings; the
 * full form follows LogEntry's lt prefix, while the short form inserts lt=event itself before the
 * action pairs.
 */
package com.solrorex.bean;

public final class TrackEventExt extends LogEntry {

	/**
	 * An instance field set in an instance initializer, unlike TrackEvent's static one; it is
	 * private with no setter and the class is final, so it is always event.
	 */
	private String eventType;

	{
		eventType = "event";
	}

	public String name = "";
	public String label = "";
	public String value = "";
	public String source = "";
	public String extra = "";
	public String message = "";
	public String code = "";
	public String appId = "";
	public String appName = "";
	public String module = "";
	public String resType = "";
	public String keyword = "";
	public String position = "";
	public String page = "";
	public String ckUrl = "";
	private String fParam = "";
	public String packId = "";

	@Override
	public String getEventType() {
		return eventType;
	}

	@Override
	public StringBuilder buildFullQuery() {
		StringBuilder builder = super.buildFullQuery();
		// Pair order after the shared prefix: action, module, page, ck_url, resType, position,
		// app_id, app_name, keyword, f, packId, label, value, source, extra, message, code.
		builder.append("action=").append(name).append("`").append("module=").append(module)
				.append("`").append("page=").append(page).append("`").append("ck_url=")
				.append(ckUrl).append("`").append("resType=").append(resType).append("`")
				.append("position=").append(position).append("`").append("app_id=").append(appId)
				.append("`").append("app_name=").append(appName).append("`").append("keyword=")
				.append(keyword).append("`").append("f=").append(fParam).append("`")
				.append("packId=").append(packId).append("`").append("label=").append(label)
				.append("`").append("value=").append(value).append("`").append("source=").append(source)
				.append("`").append("extra=").append(extra).append("`").append("message=").append(message)
				.append("`").append("code=").append(code).append("`");

		return builder;
	}

	@Override
	public StringBuilder buildShortQuery() {
		StringBuilder builder = super.buildShortQuery();
		// LogEntry's short prefix has no lt, so it is written here; a record with name set to x
		// reads ...sn=...`lt=event`action=x`... from this point.
		builder.append("lt=").append(eventType).append("`").append("action=").append(name)
				.append("`").append("module=").append(module).append("`").append("page=")
				.append(page).append("`").append("ck_url=").append(ckUrl).append("`")
				.append("resType=").append(resType).append("`").append("position=").append(position)
				.append("`").append("app_id=").append(appId).append("`").append("app_name=")
				.append(appName).append("`").append("keyword=").append(keyword).append("`")
				.append("f=").append(fParam).append("`").append("packId=").append(packId)
				.append("`").append("label=").append(label).append("`").append("value=").append(value)
				.append("`").append("source=").append(source).append("`").append("extra=").append(extra)
				.append("`").append("message=").append(message).append("`").append("code=").append(code)
				.append("`");

		return builder;
	}

}
