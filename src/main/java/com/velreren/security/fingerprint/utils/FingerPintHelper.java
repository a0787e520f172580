/*
 * Holds static fingerprint state shared across the process, including the dfp value, its ttl,
 * expiry and save time, dim data and a backup-IP flag, and serves the dfp only while it is still
 * valid.
 */
package com.velreren.security.fingerprint.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class FingerPintHelper {
    public static String dfp;
    public static String ttl;
    public static String expirtTime;
    public static String dim;
    public static long lastSaveTime = 0;
    public static JSONObject liteDim;

    private FingerPintHelper() {
    }

    private static boolean isUseBackUpIp = false;

    public static boolean isUseBackUpIp() {
        return isUseBackUpIp;
    }

    public static void setIsUseBackUpIp(boolean isUseBackUpIp) {
        FingerPintHelper.isUseBackUpIp = isUseBackUpIp;
    }

    public static String getCachedDFP() {
        // Yields "" instead of null when dfp is null, empty or expired, as judged by
        // FingerPrintUtils.isDfpExpired from ttl, expirtTime and lastSaveTime.
        if (!TextUtils.isEmpty(dfp) && !FingerPrintUtils.isDfpExpired(ttl, expirtTime, lastSaveTime)) {
            return dfp;
        } else {
            return "";
        }
    }

    public static String getCachedDim() {
        return dim;
    }
}
