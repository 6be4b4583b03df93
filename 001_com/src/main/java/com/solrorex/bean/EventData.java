/*
 * Turns a subclass's query builder into the final full or short record text by appending a
 * newline; both string methods are final, so every event's text ends that way.
 */
package com.solrorex.bean;

public abstract class EventData extends ListItemBean implements StatEvent {

	@Override
	public final String getFullString() {
		return buildFullQuery().append("\n").toString();
	}

	@Override
	public final String getShortString() {
		return buildShortQuery().append("\n").toString();
	}

	public abstract StringBuilder buildFullQuery();

	public abstract StringBuilder buildShortQuery();

}
