package com.ucweb.union.ads.common.statistic.log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics record: named fields, written as a JSON line. forceRoll asks for the record to
 * be written to file at once instead of with the next timed write.
 */
public class StatEvent {
    /**
     * A repeated key replaces the value but keeps the key's first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private boolean forceRoll;

    public final StatEvent put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public final void forceRoll(boolean forceRoll) {
        this.forceRoll = forceRoll;
    }

    public final boolean isForceRoll() {
        return forceRoll;
    }

    @Override
    public String toString() {
        // Each record ends in a newline, so records appended to one file stay one per line.
        return new JSONObject(fields).toString() + "\n";
    }
}
