/*
 * Single callback fired once an operation has finished.
 */
package com.solrorex.listener;

public interface CompleteListener{

	void onComplete();
	
}
