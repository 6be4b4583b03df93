/*
 * Startup step that loads the AsyncTask class, ignoring any failure, then initializes
 * ServiceLocator before ComponentRegistry. release does nothing.
 */
package com.ucweb.union.base.startup;

import com.ucweb.union.base.component.ComponentRegistry;
import com.ucweb.union.base.service.ServiceLocator;

public final class DefaultInitializer implements Initializer {
    @Override
    public void init() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        ServiceLocator.init();
        ComponentRegistry.init();
    }

    @Override
    public void release() {
    }
}
