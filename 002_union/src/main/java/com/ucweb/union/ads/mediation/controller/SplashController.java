/*
 * Splash controller that passes its factory to AdController and needs no per-slot registration, so
 * both slot hooks do nothing.
 */
package com.ucweb.union.ads.mediation.controller;

import com.welvotro.sdk.ads.Interface.ISplashController;
import com.ucweb.union.ads.mediation.adapter.SplashAdapter;
import com.ucweb.union.ads.mediation.factory.AdFactory;

public final class SplashController extends AdController<SplashAdapter> implements ISplashController {

    public SplashController(AdFactory<SplashAdapter> factory) {
        super(factory);
    }

    @Override
    protected final void registerSlot(String slotId) {}

    @Override
    protected final void unregisterSlot(String slotId) {}
}
