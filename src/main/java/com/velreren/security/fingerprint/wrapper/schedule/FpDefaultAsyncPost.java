/*
 * Gives each runnable its own new, unpooled thread, started at once.
 */
package com.velreren.security.fingerprint.wrapper.schedule;

class FpDefaultAsyncPost implements IFingerPrintAsyncPost {

    @Override
    public void asyncPostRunnable(Runnable runnable) {
        new Thread(runnable).start();
    }
}
