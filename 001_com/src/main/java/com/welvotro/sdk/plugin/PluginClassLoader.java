package com.welvotro.sdk.plugin;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过此加载器加载插件jar中的类
 */
public final class PluginClassLoader {
    /**
     * AdsConfig类的Reflector
     */
    private Reflector adsConfig;

    /**
     * DexClassLoader加载器
     */
    private DexClassLoader dexLoader;

    /**
     * 类缓存
     */
    private Map<String, Class> classCache;

    public PluginClassLoader(DexClassLoader dexLoader) {
        this.dexLoader = dexLoader;
        this.classCache = new HashMap<String, Class>();
    }

    /**
     * 根据类名获取Reflector
     * @param className 类的全路径名 包名+类名 eg:com.package.className
     */
    public final Reflector loadWrapper(String className) {
        // Returns null when the class is not found. Each found class is loaded once and cached by
        // name, but every call creates a new Reflector.
        Reflector reflector = null;
        try {
            Class clazz = classCache.get(className);
            if (clazz == null) {
                clazz = dexLoader.loadClass(className);
                classCache.put(className, clazz);
            }

            reflector = new Reflector(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return reflector;
    }

    /**
     * 初始化的操作
     */
    public final void initAdsConfig() {
        // Must run before the getters below; until then they return -1, "" and false.
        adsConfig = loadWrapper("com.ucweb.union.ads.AdsConfig");
    }

    /**
     * 判断当前插件中是否包含对应的类
     */
    public final boolean hasSdkPackage() {
        // Returns false only when AdsConfig was not loaded.
        if (adsConfig != null) {
            String packageName;

            if (adsConfig == null) {
                packageName = "";
            } else {
                Object obj = adsConfig.getStaticField("SDK_PACKAGE_NAME");
                if (obj == null) {
                    packageName = "";
                } else {
                    packageName = (String) obj;
                }
            }

            if (packageName != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取sdk 的版本code
     */
    public final int getSdkVersionCode() {
        if (adsConfig == null) {
            return -1;
        } else {
            // Returns -1 when AdsConfig is not loaded or the field is null. The cast unboxes an
            // Integer; a value of any other type throws ClassCastException.
            Object obj = adsConfig.getStaticField("SDK_VERSION_CODE");
            if (obj == null) {
                return -1;
            } else {
                return (int) obj;
            }
        }
    }

    /**
     * 获取sdk 的版本name
     */
    public final String getSdkVersionName() {
        if (adsConfig == null) {
            return "";
        } else {
            Object obj = adsConfig.getStaticField("SDK_VERSION_NAME");
            if (obj == null) {
                return "";
            } else {
                return (String) obj;
            }
        }
    }
}
