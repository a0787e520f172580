/*
 * Static entry for debug logging that forwards every call to one IFingerPrintDebugLog,
 * FpDefaultDebugImpl by default, and setFpLog ignores null. The debug state lives in that
 * delegate, so swapping it changes what isDebug reports.
 */
package com.velreren.security.fingerprint.wrapper.log;

public class FpDebugLog {


    private FpDebugLog() {

    }

    private static IFingerPrintDebugLog fpLog = new FpDefaultDebugImpl();

    private static boolean isDebug = false;

    public static void setFpLog(IFingerPrintDebugLog val) {
        if (val != null) {
            fpLog = val;
        }
    }

    public static void setIsDebug(boolean debug) {
        fpLog.setDebug(debug);
    }
    public static boolean isDebug() {

        return fpLog.isDebug();
    }

    public static void log(String TAG, Object... msg) {

        fpLog.log(TAG, msg);
    }


}
