package com.velreren.security.fingerprint.utils;

import android.content.Context;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.action.Callback;

public class FingerPrintOuterUtils {
    /**
     * init dfp if dfp is expired or needed to update ,create with call back
     *
     * @param context
     */
    public static void init(Context context, Callback<String> callback) {
        // Every method here goes through the one FingerPrintManager instance. That instance
        // decides whether a cached value is used or a request is made, and the outcome goes to the
        // callback.
        FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(context, callback);
    }


    public static String getCacheDfp(Context context) {
        return FingerPrintManager.getInstance().getCachedFingerPrint(context);
    }

    /**
     * Returns the cached device environment info.
     *
     * @param context
     * @return
     */
    public static String getCachedDeviceInfo(Context context) {
        return FingerPrintManager.getInstance().getCachedEnvInfo(context);
    }
}
