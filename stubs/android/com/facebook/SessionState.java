package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3 SessionState: the states a stand-in Session passes
 * through.
 */
public enum SessionState {
    /**
     * Fewer states than the SDK enum, which also has OPENING and token-loaded states.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
