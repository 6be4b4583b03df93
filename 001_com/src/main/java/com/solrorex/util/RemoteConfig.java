package com.solrorex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings the server may change, kept in the app's files dir as remote_config.properties; each
 * getter falls back to its default while the file does not name the key.
 */
public class RemoteConfig extends PropertiesStore {
    private static RemoteConfig instance;

    /**
     * Created on first use; synchronized so all threads share one instance.
     */
    private static synchronized RemoteConfig get() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    @Override
    protected boolean usesInternalStorage() {
        return true;
    }

    @Override
    protected String getFileName() {
        return "/remote_config.properties";
    }

    @Override
    protected boolean shouldResetValue() {
        return false;
    }

    public static boolean isSwitchToPreviousCrypt() {
        return get().getBoolean("switch_to_previous_crypt", false);
    }

    /** Models and makers, comma-separated, whose torch needs a camera preview. */
    public static List<String> getPreviewModelList() {
        String models = get().getString("preview_models", "");
        // An empty setting gives an empty list rather than one holding an empty name. Names are
        // not trimmed, so "a, b" yields " b". The list from Arrays.asList is fixed-size, so
        // callers cannot add to it.
        return models.length() == 0 ? new ArrayList<String>() : Arrays.asList(models.split(","));
    }

    public static int getShakeThreshold() {
        return get().getInt("shake_threshold", 20);
    }

    public static long getShakeCheckInterval() {
        return get().getLong("shake_check_interval", 1000);
    }

    public static int getShakeMatchCount() {
        return get().getInt("shake_match_count", 3);
    }

    public static long getShakeResetThresholdInterval() {
        return get().getLong("shake_reset_interval", 1500);
    }

    public static boolean isNeedStatsShakeFreq() {
        return get().getBoolean("stats_shake_freq", false);
    }

    public static int getShakeFreqThreshold() {
        return get().getInt("shake_freq_threshold", 10);
    }

    public static int getShakeFreqUploadSize() {
        return get().getInt("shake_freq_upload_size", 50);
    }

    public static String getProductNecessaryUrl() {
        return get().getString("product_necessary_url", "http://api.torchapp.example/necessary.html");
    }

    public static boolean isNeedShowFeedback() {
        return get().getBoolean("show_feedback", true);
    }

    public static boolean isShowProductNecessary() {
        return get().getBoolean("show_product_necessary", true);
    }

    /** How long a torch mode stays on before it is switched off, in ms. */
    public static long getCloseFlashInterval() {
        // 10 * 60 * 1000 ms is 10 minutes.
        return get().getLong("close_flash_interval", 10 * 60 * 1000);
    }
}
