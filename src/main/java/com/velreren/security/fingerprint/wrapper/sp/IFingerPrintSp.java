package com.velreren.security.fingerprint.wrapper.sp;

import android.content.Context;

public interface IFingerPrintSp {

    /**
     * set
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    void set(Context context, String key, String value);

    /**
     * Same as set above, but spName selects which named store receives the value.
     */
    void set(final Context context, String key, String value, String spName);

    /**
     * get
     *
     * @param context      context
     * @param key          key
     * @param defaultValue defaultValue
     * @return value
     */
    String get(Context context, String key, String defaultValue);


}
