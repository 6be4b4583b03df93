/*
 * Banner controller that reuses AdController's per-slot adapter handling. Both slot hooks are
 * empty, so slots need no extra registration, and it exposes each slot's banner view.
 */
package com.ucweb.union.ads.mediation.controller;

import android.view.View;

import com.welvotro.sdk.ads.Interface.IBannerController;
import com.ucweb.union.ads.common.request.FetchStateMachine;
import com.ucweb.union.ads.mediation.adapter.ViewAdapter;
import com.ucweb.union.ads.mediation.factory.AdFactory;
import com.ucweb.union.base.event.EventBus;

public class BannerController extends AdController<ViewAdapter>
        implements IBannerController {

    public BannerController(EventBus eventBus, FetchStateMachine stateMachine, AdFactory<ViewAdapter> factory) {
        super(factory);
    }

    @Override
    protected final void registerSlot(String slotId) {}

    @Override
    protected final void unregisterSlot(String slotId) {}

    public View view(String slotId) {
        // The slot must already have an adapter; the view comes straight from that adapter.
        ViewAdapter adapter = adapters.get(slotId);
        return adapter.getView();
    }
}
