/*
 * Holds four pluggable parts of the fingerprint wrapper: async posting, key-value storage, debug
 * logging and device info. The nested Builder collects them with chained setters, and build()
 * copies them into a new FpConfigure. Any part left unset stays null, which setFpConfig treats as
 * "keep the default".
 */
package com.velreren.security.fingerprint.wrapper;

import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;
import com.velreren.security.fingerprint.wrapper.log.IFingerPrintDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost;
import com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp;

public class FpConfigure {

    private IFingerPrintAsyncPost asyncPost;
    private IFingerPrintSp fingerPrintSp;
    private IFingerPrintDebugLog fingerPrintLog;
    private IFingerPrintInfo deviceInfo;

    /**
     * Copies the builder's current fields, so later changes to the same Builder do not affect
     * configurations already built.
     */
    private FpConfigure(Builder builder) {
        asyncPost = builder.asyncPost;
        fingerPrintSp = builder.fingerPrintSp;
        fingerPrintLog = builder.fingerPrintLog;
        deviceInfo = builder.deviceInfo;
    }

    /**
     * Each setter returns this for chaining; calling one twice keeps only the last value.
     */
    public static final class Builder {

        private IFingerPrintAsyncPost asyncPost;
        private IFingerPrintSp fingerPrintSp;
        private IFingerPrintDebugLog fingerPrintLog;
        private IFingerPrintInfo deviceInfo;

        public Builder() {
        }

        public Builder asyncPost(IFingerPrintAsyncPost val) {
            asyncPost = val;
            return this;
        }

        public Builder fingerPrintSp(IFingerPrintSp val) {
            fingerPrintSp = val;
            return this;
        }

        public Builder fingerPrintLog(IFingerPrintDebugLog val) {
            fingerPrintLog = val;
            return this;
        }

        public Builder fpDeviceInfo(IFingerPrintInfo val) {
            deviceInfo = val;
            return this;
        }

        /**
         * Can be called repeatedly, and each call yields a separate FpConfigure holding the
         * builder's values at that moment.
         */
        public FpConfigure build() {
            return new FpConfigure(this);
        }
    }

    public IFingerPrintAsyncPost getAsyncPost() {
        return asyncPost;
    }

    public IFingerPrintSp getFingerPrintSp() {
        return fingerPrintSp;
    }

    public IFingerPrintDebugLog getFingerPrintLog() {
        return fingerPrintLog;
    }

    public IFingerPrintInfo getDeviceInfo() {
        return deviceInfo;
    }
}
