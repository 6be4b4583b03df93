package com.ucweb.union.ads.mediation.settings;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.data.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;

/**
 * Per-process store of each placement's mediation config: the advertisers array under the bare
 * placement id and the strategy settings under "&lt;name&gt;_&lt;placement&gt;", as MediationConfigLoader writes them.
 */
public class AdDatabase extends PreferenceStore {
    protected AdDatabase() {
        // The process name in the store name keeps each process's config apart.
        super("MediationD" + AppInfo.getProcessName());
    }

    public final void setExpire(String placementId, long expire) {
        // The expiry is written under eetm_<placement>. Nothing in this class reads it back.
        putLong("eetm_" + placementId, expire);
    }

    /**
     * A fresh queue of the placement's advertisers, in the order the config lists them.
     */
    public final Queue<AdConfig> queryByPlacement(String placementId) {
        Queue<AdConfig> queue = new LinkedList<>();
        try {
            // A placement with nothing stored gives an empty queue.
            JSONArray array = new JSONArray(getString(String.valueOf(placementId), "[]"));
            for (int i = 0; i < array.length(); i++) {
                // An item that is not an object yields null from optJSONObject, and that null is
                // passed on to AdConfig.
                queue.add(new AdConfig(array.optJSONObject(i)));
            }
        } catch (Exception e) {
            // On a parse failure the entries read so far are returned, possibly none.
            AdUtils.log("AdDatabase", "bad advertisers of " + placementId);
        }
        return queue;
    }

    public final Queue<AdConfig> getAdvertisers(String placementId) {
        return queryByPlacement(placementId);
    }

    public final Queue<AdConfig> getQueue(String slotId) {
        return queryByPlacement(slotId);
    }

    public final int getParallelCount(String placementId) {
        // Defaults: 3 in parallel, load type 1, CPT off, timeout 0, 5000 ms per network, cache
        // size 0, cache life 3600000 ms (one hour).
        return getInt("parel_num_" + placementId, 3);
    }

    public final int getLoadType(String placementId) {
        return getInt("request_mode_" + placementId, 1);
    }

    public final int getCptMode(String placementId) {
        return getInt("cpt_" + placementId, 0);
    }

    public final long getTimeout(String placementId) {
        return getLong("waiting_dur_" + placementId, 0L);
    }

    public final long getParallelWaitDuration(String placementId) {
        return getLong("adn_waiting_dur_" + placementId, 5000L);
    }

    public final int getCacheMaxNum(String slotId) {
        return getInt("cache_num_" + slotId, 0);
    }

    public final long getCacheDuration(String slotId) {
        return getLong("cache_dur_union_" + slotId, 3600000L);
    }

    /**
     * Picks one of the slot's ad styles ("1,2") by its rate ("70,30"); 0 when none is set.
     */
    public final int getStyleId(String slotId) {
        int[] styles = AdUtils.parseDistData(getString("ad_style_" + slotId, ""));
        int[] rates = AdUtils.parseDistData(getString("ad_style_rate_" + slotId, ""));
        // Missing or unparsable lists, or lists of different lengths, give style 0.
        if (styles == null || rates == null || styles.length != rates.length) {
            return 0;
        }
        Map<String, Integer> dist = new HashMap<>();
        for (int i = 0; i < styles.length; i++) {
            // Example: styles "1,2" with rates "70,30" give {"1":70, "2":30}, and selectValue
            // picks one key from that map.
            dist.put(String.valueOf(styles[i]), rates[i]);
        }
        String style = AdUtils.selectValue(dist);
        // parseInt cannot fail here, since every key was made from an int.
        return style == null ? 0 : Integer.parseInt(style);
    }

    public final void addPlacement(String placementId) {
    }

    public final void removePlacement(String placementId) {
    }

    public static ArrayList<Integer> parseRefreshNums(String value) {
        ArrayList<Integer> result = new ArrayList<>();
        // Items that are not integers are skipped: "5, x,10" gives [5, 10].
        for (String item : parseChannels(value)) {
            try {
                result.add(Integer.valueOf(item));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public static ArrayList<String> parseChannels(String value) {
        ArrayList<String> result = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                // Blank items and surrounding spaces are dropped: " a, ,b" gives [a, b]. A null
                // value gives an empty list.
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }
}
