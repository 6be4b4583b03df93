/*
 * Receives a wheel's selected-index changes and its raw and factor-scaled scroll positions.
 */
package com.solrorex.view;

public interface WheelCallback {

    void onIndexChanged(int index, int preIndex);

    void onScrolled(int scrollX, int oldScrollX, int processScrollX, int processOldScrollX);
}
