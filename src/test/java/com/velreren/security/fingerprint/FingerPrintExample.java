/*
 * Runs the whole fingerprint flow once under Robolectric. It installs sample device ids through
 * FingerPrintDelegate, points DFP_SIGN_URL at a local SignServer, calls FingerPrintOuterUtils.init
 * and waits for either callback, then prints the cached fingerprint and device info.
 */
package com.velreren.security.fingerprint;

import android.content.Context;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.utils.FingerPrintOuterUtils;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;
import com.velreren.security.fingerprint.wrapper.FpConfigure;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfoImpl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signserver.SignServer;

/**
 * The example: an app gets a device fingerprint from the fingerprint server stand-in.
 * Run with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintExample {

    @Test
    public void getFingerPrint() throws Exception {
        SignServer server = new SignServer(0);
        Context context = RuntimeEnvironment.getApplication();

        // the host's part: its services and its sample device ids
        FingerPrintDelegate.getInstance().setFpConfig(context, new FpConfigure.Builder()
                .fpDeviceInfo(new FpDeviceInfoImpl() {
                    @Override
                    public String getDeviceId(Context context) {
                        return "sample-device-id";
                    }

                    @Override
                    public String getIqid(Context context) {
                        return "sample-iqid";
                    }

                    @Override
                    public String getOaid(Context context) {
                        return "sample-oaid";
                    }
                })
                .build());
        // The URL is written before init because the sign request reads DFP_SIGN_URL when it runs,
        // and uses the fixed URL only when the preference is empty.
        new LocalFingerPrintCacheHelper(context).writeSharedPreference("DFP_SIGN_URL",
                "http://localhost:" + server.getPort() + "/security/dfp/sign");

        // The callback may run on another thread, so the latch makes the test wait. onSuccess and
        // onFailed both count down, so a failure also ends the wait.
        final CountDownLatch done = new CountDownLatch(1);
        FingerPrintOuterUtils.init(context, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("onSuccess: " + result);
                done.countDown();
            }

            @Override
            public void onFailed(String reason) {
                System.out.println("onFailed: " + reason);
                done.countDown();
            }
        });
        // await returns false after 20 seconds without throwing, so a stuck request still lets the
        // test print and stop the server.
        done.await(20, TimeUnit.SECONDS);

        // These reads come after the wait, so they show what the finished request stored.
        System.out.println("getCacheDfp: " + FingerPrintOuterUtils.getCacheDfp(context));
        System.out.println("getCachedDeviceInfo: " + FingerPrintOuterUtils.getCachedDeviceInfo(context));
        server.stop();
    }
}
