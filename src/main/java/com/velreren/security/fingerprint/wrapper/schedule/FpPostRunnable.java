/*
 * Runs work asynchronously: postRunnable hands the runnable to the installed
 * IFingerPrintAsyncPost. That is FpDefaultAsyncPost until setFpPostRunnable receives a non-null
 * one.
 */
package com.velreren.security.fingerprint.wrapper.schedule;

public class FpPostRunnable {

    private static IFingerPrintAsyncPost asyncPost = new FpDefaultAsyncPost();

    public static void setFpPostRunnable(IFingerPrintAsyncPost val) {
        if (val != null) {
            asyncPost = val;
        }

    }

    public static void postRunnable(Runnable runnable) {

        asyncPost.asyncPostRunnable(runnable);
    }
}
