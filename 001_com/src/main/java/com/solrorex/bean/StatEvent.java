/*
 * Contract for a statistics record: prepare it, then read its full or short text.
 */
package com.solrorex.bean;

public interface StatEvent {

	void prepare();

	String getFullString();

	String getShortString();
}
