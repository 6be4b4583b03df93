/*
 * Log record of type crash that appends eventName as crashType after the shared pairs, in both the
 * full and the short form.
 */
package com.solrorex.bean;

public class ReportEvent extends LogEntry {

	public String eventName;

	@Override
	public String getEventType() {
		return "crash";
	}

	@Override
	public StringBuilder buildFullQuery() {
		StringBuilder builder = super.buildFullQuery();
		builder.append("crashType=").append(eventName).append("`");
		return builder;
	}

	@Override
	public StringBuilder buildShortQuery() {
		StringBuilder builder = super.buildShortQuery();
		builder.append("crashType=").append(eventName).append("`");
		return builder;
	}
}
