/*
 * Default IFingerPrintInfo used until another is installed. Every getter ignores its argument and
 * returns an empty string, so callers get non-null values rather than identifiers.
 */
package com.velreren.security.fingerprint.wrapper.info;

import android.content.Context;

public class FpDeviceInfoImpl implements IFingerPrintInfo {

    @Override
    public String getDeviceId(Context context) {
        return "";
    }

    @Override
    public String getAuthCookie() {
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getIqid(Context context) {
        return "";
    }

    @Override
    public String getOaid(Context context) {
        return "";
    }
}
