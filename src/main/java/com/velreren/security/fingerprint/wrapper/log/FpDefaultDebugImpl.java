/*
 * Writes to Android's Log.d only while debug is on, joining the varargs into one string.
 */
package com.velreren.security.fingerprint.wrapper.log;

import android.util.Log;

class FpDefaultDebugImpl implements IFingerPrintDebugLog {

    /**
     * Static, so the flag is shared by every instance of this class.
     */
    private static boolean isDebug = false;

    /**
     * One reusable builder per thread, cleared before each use, avoids a new allocation on each
     * call.
     */
    private ThreadLocal<StringBuilder> localStrBuilder = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }

    };

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    @Override
    public void log(String TAG, Object... msg) {
        if (isDebug()) {
            Log.d(TAG, connectMsg(msg));
        }
    }

    private String connectMsg(Object... msgs) {
        if (msgs == null) {
            return "";
        }
        // A single argument goes through String.valueOf, so a lone null becomes "null". With
        // several arguments, null ones are skipped: ("id=", null, 7) gives "id=7".
        if (msgs.length == 1) {
            return String.valueOf(msgs[0]);
        }
        StringBuilder builder = localStrBuilder.get();

        if (null == builder) {
            builder = new StringBuilder();
        } else {
            builder.setLength(0);
        }
        for (Object msg : msgs) {
            if (msg == null) {
                continue;
            }
            // An exception while appending one element is swallowed and the loop continues.
            try {
                builder.append(msg);
            } catch (Exception ignore) {

            }
        }
        return builder.toString();
    }
}
