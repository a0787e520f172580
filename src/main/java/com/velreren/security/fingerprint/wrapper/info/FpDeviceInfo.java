/*
 * Static front for device and user identifiers. Each getter forwards to one IFingerPrintInfo,
 * which starts as FpDeviceInfoImpl. setDeviceInfo ignores null, so the delegate is never null.
 */
package com.velreren.security.fingerprint.wrapper.info;

import android.content.Context;

public class FpDeviceInfo {


    private static IFingerPrintInfo sDeviceInfo = new FpDeviceInfoImpl();

    public static void setDeviceInfo(IFingerPrintInfo info) {
        if (info != null) {
            sDeviceInfo = info;
        }

    }

    /**
     * Forwards to getDeviceId on the delegate.
     */
    public static String getQyId(Context context) {

        return sDeviceInfo.getDeviceId(context);

    }


    public static String getAuthcookie() {

        return sDeviceInfo.getAuthCookie();
    }

    public static String getUserId() {

        return sDeviceInfo.getUserId();
    }

    public static String getIqid(Context context) {
        return sDeviceInfo.getIqid(context);
    }

    public static String getOaid(Context context) {
        return sDeviceInfo.getOaid(context);
    }

}
