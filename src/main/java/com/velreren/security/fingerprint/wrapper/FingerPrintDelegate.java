/*
 * Hands a caller-supplied FpConfigure to the static helpers for storage, logging, async posting
 * and device info, through one eagerly created singleton. setFpConfig records the application
 * context first and then passes each part to its helper. Each helper's setter ignores null, so any
 * part left out keeps its built-in default.
 */
package com.velreren.security.fingerprint.wrapper;

import android.content.Context;

import com.velreren.security.fingerprint.FpApplication;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfo;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.FpPostRunnable;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

public class FingerPrintDelegate {

    private static final FingerPrintDelegate ourInstance = new FingerPrintDelegate();

    public static FingerPrintDelegate getInstance() {
        return ourInstance;
    }

    private FingerPrintDelegate() {
    }


    public void setFpConfig(Context context, FpConfigure config) {

        // Stores the application context rather than the passed one. A null context throws here,
        // before any part of the config is applied.
        FpApplication.sApplication = context.getApplicationContext();

        if (config != null) {
            FpSpHelper.setFingerSp(config.getFingerPrintSp());
            FpDebugLog.setFpLog(config.getFingerPrintLog());
            FpPostRunnable.setFpPostRunnable(config.getAsyncPost());
            FpDeviceInfo.setDeviceInfo(config.getDeviceInfo());
        }


    }
}
