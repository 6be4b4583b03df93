/*
 * Bridges host activity lifecycle events to a plugin API reached by reflection. initApi loads the
 * wrapper class from the plugin held by JarPluginManager and calls its static init; a non-null
 * result sets initialized. Resume and pause calls are forwarded only after that, and resumeState
 * alternates between 0 and 1 so a pause is forwarded only after a forwarded resume. Because the
 * plugin may load after an activity was created, onPluginLoadSuccess posts initApi and then a
 * resume to the main thread.
 */
package com.welvotro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welvotro.sdk.plugin.JarPluginManager;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.plugin.Reflector;

public final class PluginLifecycleHandler implements Application.ActivityLifecycleCallbacks, JarPluginManager.LoadListener {

    private boolean initialized = false;
    // 1 once onActivityResume reached the plugin, 0 again after onActivityPause
    private int resumeState = 0;
    private Reflector torrobexApi;

    PluginLifecycleHandler() {
    }

    private boolean isApiReady() {
        return this.torrobexApi != null && this.initialized;
    }

    private void dispatchResume() {
        // A null return from invokeStatic counts as failure, so resumeState stays 0 and the next
        // resume tries again.
        if (isApiReady() && this.resumeState == 0 && this.torrobexApi.invokeStatic("onActivityResume", new Class[]{Context.class}, new Object[]{SdkApplication.getContext()}) != null) {
            this.resumeState = 1;
        }
    }

    private void initApi() {
        if (!this.initialized) {
            PluginClassLoader pl = JarPluginManager.getInstance().getPlugin();
            if (pl != null) {
                // If the plugin has not loaded yet, pl is null and initialized stays false, so the
                // next onActivityCreated or the load callback retries.
                this.torrobexApi = pl.loadWrapper("com.torrobex.sdk.I2WAPI");
                if (this.torrobexApi != null && this.torrobexApi.invokeStatic("init", new Class[]{Context.class, Boolean.TYPE, Boolean.TYPE}, new Object[]{SdkApplication.getContext(), true, ISBuildConfig.DEBUG}) != null) {
                    this.initialized = true;
                }
            }
        }
    }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        initApi();
    }

    public final void onActivityDestroyed(Activity activity) {
    }

    public final void onActivityPaused(Activity activity) {
        if (isApiReady() && this.resumeState == 1 && this.torrobexApi.invokeStatic("onActivityPause", new Class[]{Context.class}, new Object[]{SdkApplication.getContext()}) != null) {
            this.resumeState = 0;
        }
    }

    public final void onActivityResumed(Activity activity) {
        dispatchResume();
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public final void onActivityStarted(Activity activity) {
    }

    public final void onActivityStopped(Activity activity) {
    }

    public final void onPluginLoadSuccess(PluginClassLoader pl) {
        SdkApplication.postDelayed(new Runnable() {
            public final void run() {
                PluginLifecycleHandler.this.initApi();
                PluginLifecycleHandler.this.dispatchResume();
            }
        });
    }
}
