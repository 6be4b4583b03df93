/*
 * Holds name/anchor string pairs and turns them into a JSON array with one object per pair, each
 * carrying the keys "name" and "anchor".
 */
package com.ucweb.union.ads.mediation.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorList {
    private static final String TAG = AnchorList.class.getSimpleName();
    final List<Pair<String, String>> entries = new ArrayList<>();

    private AnchorList() {
    }

    public static AnchorList create() {
        return new AnchorList();
    }

    public final JSONArray toJson() {
        JSONArray array = new JSONArray();
        // A pair whose put throws JSONException is skipped rather than added half-filled, so the
        // array can hold fewer objects than entries.
        for (Pair<String, String> entry : entries) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", entry.first);
                obj.put("anchor", entry.second);
            } catch (JSONException e) {
                continue;
            }
            array.put(obj);
        }

        return array;
    }
}
