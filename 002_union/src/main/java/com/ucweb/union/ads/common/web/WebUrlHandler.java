/*
 * Routes an ad web view url by touch state. An untouched url goes to the helper's mediator as a
 * url event flagged true, and a touched one goes to ClickHandler. Either way the url is reported
 * as handled.
 */
package com.ucweb.union.ads.common.web;

import com.ucweb.union.ads.app.EventBuilder;
import com.ucweb.union.ads.union.dsp.AdsUnionHelper;
import com.ucweb.union.base.util.ClickHandler;

public final class WebUrlHandler {
    public AdsUnionHelper helper;

    public WebUrlHandler(AdsUnionHelper adsUnionHelper) {
        this.helper = adsUnionHelper;
    }

    public final boolean handleUrl(boolean touched, String url) {
        if (!touched)
            helper.mediator.sendEvent("EVCoreBusinessMediation", EventBuilder.buildUrlEvent(helper.adInfo.getId(), url, true));
        else {
            ClickHandler.handleClick(url);
        }
        return true;
    }
}
