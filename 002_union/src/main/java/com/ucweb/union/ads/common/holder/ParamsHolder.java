/*
 * Holds one static ConfigParams, created when the class initializes and shared by every caller.
 */
package com.ucweb.union.ads.common.holder;

import com.ucweb.union.ads.common.config.ConfigParams;

public abstract class ParamsHolder {

    public static final ConfigParams params = new ConfigParams();
}
