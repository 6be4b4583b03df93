package com.solrorex.listener;

import com.solrorex.bean.Config;

public interface ConfigListener{

	void onStart();
	void onConfigChanged(Config config);
	
}
