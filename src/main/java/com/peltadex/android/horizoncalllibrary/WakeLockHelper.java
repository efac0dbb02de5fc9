/*
 * Wraps a partial wake lock that is only ever held for a preset time: there is no release method,
 * so each hold ends when its timeout runs out.
 */
package com.peltadex.android.horizoncalllibrary;

import android.os.PowerManager;

/**
 * A partial wake lock held for a fixed time once acquired.
 */
public class WakeLockHelper {

    private final PowerManager.WakeLock wakeLock;
    private final long timeout;

    private WakeLockHelper(PowerManager.WakeLock wakeLock, long timeout) {
        this.wakeLock = wakeLock;
        this.timeout = timeout;
    }

    /**
     * The int milliseconds widens to the long timeout; the new lock is not held until acquire is
     * called.
     */
    public static WakeLockHelper create(PowerManager powerManager, int milliseconds) {
        return new WakeLockHelper(powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "horizoncall:push"), milliseconds);
    }

    public void acquire() {
        wakeLock.acquire(timeout);
    }
}
