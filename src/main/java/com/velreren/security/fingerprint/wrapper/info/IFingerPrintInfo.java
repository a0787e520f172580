/*
 * Source of identifiers; getters taking a Context receive whatever FpDeviceInfo's callers pass.
 */
package com.velreren.security.fingerprint.wrapper.info;

import android.content.Context;

public interface IFingerPrintInfo {

    String getDeviceId(Context context);

    String getAuthCookie();

    String getUserId();

    String getIqid(Context context);

    String getOaid(Context context);

}
