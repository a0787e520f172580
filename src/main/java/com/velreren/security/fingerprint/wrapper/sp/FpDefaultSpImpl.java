/*
 * Stores string values in private SharedPreferences files: a named file when set gets a store
 * name, the default file otherwise.
 */
package com.velreren.security.fingerprint.wrapper.sp;

import android.content.Context;

/**
 * Default store over Android SharedPreferences. Values without a store name go to one default
 * store.
 */
class FpDefaultSpImpl implements IFingerPrintSp {

    private static final String DEFAULT_SP_NAME = "fingerprint_sp";

    @Override
    public void set(Context context, String key, String value) {
        set(context, key, value, DEFAULT_SP_NAME);
    }

    @Override
    public void set(Context context, String key, String value, String spName) {
        // apply saves to disk in the background, so set returns before the write is finished;
        // reads in the same process already see the value.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public String get(Context context, String key, String defaultValue) {
        // Reads only the default store, so a value set under another store name is not returned
        // here.
        return context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
