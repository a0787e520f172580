/*
 * Checks that FingerPrintDelegate.setFpConfig installs a host's store, log, async poster and
 * device info in place of the defaults, and that a later config with no services set leaves them
 * installed. Each replacement appends to one list, so a single assertion checks which calls ran
 * and in what order. Because these services sit in static fields, the test saves them by
 * reflection before each test and writes them back after.
 */
package com.velreren.security.fingerprint.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.velreren.security.fingerprint.FpApplication;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfo;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfoImpl;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.log.IFingerPrintDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.FpPostRunnable;
import com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;
import com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintDelegateTest {

    /** The host services are process-wide: the defaults are put back for the other tests. */
    private final Map<Field, Object> defaults = new HashMap<>();
    /**
     * Calls are kept in the order they happen; the poster runs its task at once, so "ran" follows
     * "post".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void keepDefaults() throws Exception {
        // The names must match each class's static holder field; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails in setup.
        Field[] holders = {FpSpHelper.class.getDeclaredField("fingerPrintSp"),
                FpDebugLog.class.getDeclaredField("fpLog"),
                FpPostRunnable.class.getDeclaredField("asyncPost"),
                FpDeviceInfo.class.getDeclaredField("sDeviceInfo")};
        for (Field holder : holders) {
            // setAccessible lets get and set reach fields that are not public; null is the target
            // object because the fields are static.
            holder.setAccessible(true);
            defaults.put(holder, holder.get(null));
        }
    }

    @After
    public void restoreDefaults() throws Exception {
        for (Map.Entry<Field, Object> holder : defaults.entrySet()) {
            // This runs after each test, pass or fail, so later tests go back to the default
            // services.
            holder.getKey().set(null, holder.getValue());
        }
    }

    @Test
    public void hostServicesReplaceTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        FpConfigure config = new FpConfigure.Builder()
                .fingerPrintSp(new IFingerPrintSp() {
                    @Override
                    public void set(Context context, String key, String value) {
                        calls.add("set " + key + "=" + value);
                    }

                    @Override
                    public void set(Context context, String key, String value, String spName) {
                        calls.add("set " + spName + ":" + key + "=" + value);
                    }

                    @Override
                    public String get(Context context, String key, String defaultValue) {
                        // Returns a fixed text per key, so the assertion shows that get reached
                        // this store and not SharedPreferences.
                        return "host " + key;
                    }
                })
                .fingerPrintLog(new IFingerPrintDebugLog() {
                    @Override
                    public boolean isDebug() {
                        return true;
                    }

                    @Override
                    public void setDebug(boolean debug) {
                    }

                    @Override
                    public void log(String TAG, Object... msg) {
                        calls.add("log " + TAG);
                    }
                })
                .asyncPost(new IFingerPrintAsyncPost() {
                    @Override
                    public void asyncPostRunnable(Runnable runnable) {
                        // Running the task inline on the calling thread makes the order of calls
                        // fixed for the assertion.
                        calls.add("post");
                        runnable.run();
                    }
                })
                .fpDeviceInfo(new FpDeviceInfoImpl() {
                    @Override
                    public String getDeviceId(Context context) {
                        return "host-device";
                    }
                })
                .build();
        FingerPrintDelegate.getInstance().setFpConfig(context, config);
        // null fields keep what is installed
        FingerPrintDelegate.getInstance().setFpConfig(context, new FpConfigure.Builder().build());

        // The stored context is the application context, not the context passed in.
        assertSame(context.getApplicationContext(), FpApplication.sApplication);
        FpSpHelper.set(context, "K", "v");
        // The four-argument set also reaches the host store, carrying its store name.
        FpSpHelper.set(context, "K", "w", "other");
        assertEquals("host K", FpSpHelper.get(context, "K", null));
        FpDebugLog.log("TAG", "message");
        FpPostRunnable.postRunnable(new Runnable() {
            @Override
            public void run() {
                calls.add("ran");
            }
        });
        // getQyId answers with the host's getDeviceId.
        assertEquals("host-device", FpDeviceInfo.getQyId(context));
        // "log TAG" in the list shows that FpDebugLog.log went to the host log, and the entries
        // match the order of the calls above.
        assertEquals("[set K=v, set other:K=w, log TAG, post, ran]", calls.toString());
    }
}
