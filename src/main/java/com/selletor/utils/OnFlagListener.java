package com.selletor.utils;

/**
 * Callback invoked with a new boolean state.
 */
public interface OnFlagListener {
    /**
     * @param isenabled new state
     */
    void onStateChanged(boolean isenabled);
}
