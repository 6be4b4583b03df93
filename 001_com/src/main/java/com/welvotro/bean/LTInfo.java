package com.welvotro.bean;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A statistics record made of the module ("lt"), the action and any number of key=value pairs.
 */
public class LTInfo extends LTBaseStatics {
	/**
	 * Linked, so fields serialize in insertion order: lt, action, then the rest. Putting an
	 * existing key keeps its place.
	 */
	private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public LTInfo(String lt, String action) {
		put("lt", lt);
		put("action", action);
	}

	/** A copy of src that carries the given type. */
	public LTInfo(int type, LTInfo src) {
		this.type = type;
		// The values are immutable strings, so later puts to either record leave the other
		// unchanged.
		fields.putAll(src.fields);
	}

	/** A null value is sent as an empty one. */
	public void put(String key, String value) {
		fields.put(key, value == null ? "" : value);
	}

	@Override
	public void asyncInitial(Context context) {
		// A time the caller already set wins; otherwise this is the log time in ms since the
		// epoch.
		if (!fields.containsKey("t")) {
			put("t", String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public String serialize() {
		return printLog() + "\n";
	}

	@Override
	public String printLog() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// lt=x and action=y give "lt=x`action=y`"; the trailing backtick is always there.
			sb.append(e.getKey()).append('=').append(e.getValue()).append('`');
		}
		return sb.toString();
	}
}
