package com.velreren.security.fingerprint.action;

/**
 * Receives the result of FingerPrintOuterUtils.init.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailed(String reason);
}
