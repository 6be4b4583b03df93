/*
 * Callback that receives the new width and height after a size change.
 */
package com.solrorex.listener;

public interface SizeListener{

	void onSizeChanged(int width,int height);
	
}
