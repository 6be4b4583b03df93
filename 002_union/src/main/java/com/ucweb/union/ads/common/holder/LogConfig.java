/*
 * Lazily created singleton that reads "log_level" from GlobalConfig once, on the first getInstance
 * call; later changes to that preference are not picked up.
 */
package com.ucweb.union.ads.common.holder;

import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.base.service.ServiceLocator;

/**
 * 日志配置
 */
public class LogConfig {
    public int logLevel = 0;

    private static LogConfig instance;

    public static LogConfig getInstance() {
        if (instance == null) {
            synchronized (LogConfig.class) {
                if (instance == null) {
                    instance = new LogConfig();
                }
            }
        }
        return instance;
    }

    private GlobalConfig config;

    private LogConfig() {
        if (config == null) {
            config = ServiceLocator.get(GlobalConfig.class);
        }
        if (config != null) {
            // Stays 0 when ServiceLocator has no GlobalConfig or the key is absent.
            logLevel = config.getInt("log_level", 0);
        }
    }
}
