package com.velreren.security.fingerprint.wrapper.schedule;

public interface IFingerPrintAsyncPost {

    /**
     * Runs the runnable off the caller's thread.
     */
    void asyncPostRunnable(Runnable runnable);
}
