package com.velreren.security.fingerprint.wrapper.log;

public interface IFingerPrintDebugLog {

    boolean isDebug();

    /**
     * Controls whether log produces output, as the default implementation shows.
     */
    void setDebug(boolean debug);

    /**
     * log
     *
     * @param TAG TAG
     * @param msg msg
     */
    void log(String TAG, Object... msg);
}
