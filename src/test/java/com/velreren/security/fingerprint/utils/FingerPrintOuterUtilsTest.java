/*
 * Drives FingerPrintOuterUtils.init end to end against a local SignServer. A first call signs, a
 * second is answered from the cache, an expired cache leads to a new request, and a wrong path or
 * a stopped server reaches onFailed without storing anything. setUp resets the memory fields,
 * installs a device id the tests can change, and points DFP_SIGN_URL at the server.
 */
package com.velreren.security.fingerprint.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;
import com.velreren.security.fingerprint.wrapper.FpConfigure;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfoImpl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signserver.SignServer;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintOuterUtilsTest {

    private Context context;
    private LocalFingerPrintCacheHelper cacheHelper;
    private SignServer server;
    /**
     * The anonymous device info reads this field on every getDeviceId call, so changing it
     * mid-test changes the device id sent in the next request.
     */
    private String deviceId = "device-1";

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cacheHelper = new LocalFingerPrintCacheHelper(context);
        FingerPintHelper.dfp = null;
        FingerPintHelper.dim = null;
        FingerPrintDelegate.getInstance().setFpConfig(context, new FpConfigure.Builder()
                .fpDeviceInfo(new FpDeviceInfoImpl() {
                    @Override
                    public String getDeviceId(Context context) {
                        return deviceId;
                    }
                })
                .build());
        server = new SignServer(0);
        cacheHelper.writeSharedPreference("DFP_SIGN_URL", "http://localhost:" + server.getPort() + "/security/dfp/sign");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** init, and what reaches the callback */
    private String init() throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its result out. The latch orders that
        // write before the read that follows the await.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        FingerPrintOuterUtils.init(context, new Callback<String>() {
            @Override
            public void onSuccess(String dfp) {
                result[0] = "dfp " + dfp;
                done.countDown();
            }

            @Override
            public void onFailed(String reason) {
                result[0] = "failed " + reason;
                done.countDown();
            }
        });
        // Unlike the example, a timeout here fails the test instead of returning null.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private void expireCache() {
        // exp_time 1 ms in the past makes this entry expired however recent its save time.
        // Clearing dfp stops the memory field from answering first.
        FingerPrintData old = new FingerPrintData("old", String.valueOf(System.currentTimeMillis() - 1), "1000");
        cacheHelper.writeFingerPrintToSP(old, System.currentTimeMillis());
        cacheHelper.writeFingerPrintToFile(old, System.currentTimeMillis());
        FingerPintHelper.dfp = null;
    }

    @Test
    public void fingerPrintFromServerThenFromCache() throws Exception {
        String result = init();
        // The test expects 64 lowercase hex characters; the prefix "dfp " is 4 characters long,
        // hence substring(4).
        assertTrue(result, result.matches("dfp [0-9a-f]{64}"));
        String dfp = result.substring(4);
        assertEquals(dfp, FingerPrintOuterUtils.getCacheDfp(context));
        assertTrue(FingerPrintOuterUtils.getCachedDeviceInfo(context).contains("\"device_id\":\"device-1\""));

        // With the server stopped and memory cleared, the second init can only succeed from the
        // preferences or file copy.
        server.stop();
        FingerPintHelper.dfp = null;
        assertEquals("dfp " + dfp, init());
    }

    @Test
    public void expiredCacheMakesNewRequest() throws Exception {
        String dfp = init();
        expireCache();
        assertEquals("", FingerPrintOuterUtils.getCacheDfp(context));
        // The same device info is posted again, and the test expects the same fingerprint back.
        assertEquals(dfp, init());

        expireCache();
        // A new device id changes device_id in the posted JSON, so a different fingerprint is
        // expected.
        deviceId = "device-2";
        assertNotEquals(dfp, init());
    }

    @Test
    public void noFingerPrintWithoutServer() throws Exception {
        cacheHelper.writeSharedPreference("DFP_SIGN_URL", "http://localhost:" + server.getPort() + "/no/such/path");
        // A path the server does not serve gives a non-200 code, which doRequest reports with that
        // code.
        assertEquals("failed Sign server replied 404", init());

        server.stop();
        cacheHelper.writeSharedPreference("DFP_SIGN_URL", "http://localhost:" + server.getPort() + "/security/dfp/sign");
        // With the server stopped the connection itself fails. Only the "failed " prefix is
        // checked because the rest of the reason is the exception's message.
        assertTrue(init().startsWith("failed "));
        // Neither failure stored anything, not even an expired entry.
        assertNull(cacheHelper.readFingerPrintFromSP(false));
        assertEquals("", FingerPrintOuterUtils.getCacheDfp(context));
    }
}
