/*
 * Checks that FpDebugLog writes to the Android log only while its static debug flag is on.
 */
package com.velreren.security.fingerprint.wrapper.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FpDebugLogTest {

    /**
     * The flag is static, so resetting it here keeps it from leaking into other tests.
     */
    @After
    public void debugOff() {
        FpDebugLog.setIsDebug(false);
    }

    @Test
    public void logsOnlyInDebug() {
        FpDebugLog.setIsDebug(false);
        FpDebugLog.log("FpTag", "hidden");
        assertTrue(ShadowLog.getLogsForTag("FpTag").isEmpty());

        FpDebugLog.setIsDebug(true);
        // The expected message joins the parts in order and drops the null: "shown " then 1 gives
        // "shown 1".
        FpDebugLog.log("FpTag", "shown ", 1, null);
        assertEquals("shown 1", ShadowLog.getLogsForTag("FpTag").get(0).msg);
    }
}
