package com.velreren.security.fingerprint;

import android.content.Context;

/**
 * Holds the application context that FingerPrintDelegate.setFpConfig stores, for code that has no
 * context of its own.
 */
public class FpApplication {

    public static Context sApplication;

    private FpApplication() {
    }
}
