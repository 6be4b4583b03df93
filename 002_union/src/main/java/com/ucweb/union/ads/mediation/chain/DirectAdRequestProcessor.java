/*
 * Adds nothing to the base class: process delegates to the base's empty process.
 */
package com.ucweb.union.ads.mediation.chain;

public final class DirectAdRequestProcessor extends BasicAdRequestProcessor {

    public DirectAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
    }

    @Override
    public final void process() {
        super.process();
    }

}
