package com.selletor.utils;

/**
 * Callback invoked with a new boolean state.
 */
public interface OnToggleListener {
    /**
     * @param isOn new state
     */
    void onStateChanged(boolean isOn);
}
