package com.velreren.security.fingerprint.entity;

/**
 * A fingerprint as the fingerprint server signs it: exp_time and ttl in milliseconds.
 */
public class FingerPrintData extends DFPAbstractEntity {

    private String fingerPrint;
    private String expireTime;
    private String ttl;

    public FingerPrintData(String fingerPrint, String expireTime, String ttl) {
        this.fingerPrint = fingerPrint;
        this.expireTime = expireTime;
        this.ttl = ttl;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getTtl() {
        return ttl;
    }
}
