package com.velreren.security.fingerprint.exception;

/**
 * Thrown when a cached fingerprint has expired
 */

public class FingerPrintExpiredException extends Exception {
    /**
     * Checked, so callers of the default read methods must handle expiry.
     */
    public FingerPrintExpiredException(String hint) {
        super(hint);
    }
}
