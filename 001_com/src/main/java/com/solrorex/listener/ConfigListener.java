/*
 * Callbacks for a config check: no update, or an updated Config.
 */
package com.solrorex.listener;

import com.solrorex.bean.Config;

public interface ConfigListener{

	void onNoUpdate();
	void onUpdateAvailable(Config config);
	
}
