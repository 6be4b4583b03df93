package com.solrorex.listener;

import com.solrorex.model.Config;

public interface ConfigListener{

	void onStart();
	void onConfigChanged(Config config);
	
}
