package com.velreren.security.fingerprint.wrapper.sp;

import android.content.Context;

/**
 * 内部使用的Sp
 */
public class FpSpHelper {

    private static final String TAG = "FpSpHelper--->";

    /**
     * Used until setFingerSp receives a non-null store. Later null values are ignored, so an
     * installed store cannot be removed.
     */
    private static IFingerPrintSp fingerPrintSp = new FpDefaultSpImpl();

    public static void setFingerSp(IFingerPrintSp val) {
        if (val != null) {
            fingerPrintSp = val;
        }
    }

    /**
     * set
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void set(final Context context, String key, String value) {

        // All reads and writes go through the current store. Values are therefore visible only
        // through the same store and are lost across a replacement unless both stores share the
        // same backing.
        fingerPrintSp.set(context, key, value);
    }

    /**
     * set
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void set(final Context context, String key, String value, String spName) {

        // spName selects the named store. The overload without it leaves the choice to the
        // implementation.
        fingerPrintSp.set(context, key, value,spName);
    }

    /**
     * get
     *
     * @param context      context
     * @param key          key
     * @param defaultValue defaultValue
     * @return value
     */
    public static String get(final Context context, String key, String defaultValue) {
        return fingerPrintSp.get(context, key, defaultValue);
    }

}
