/*
 * Checks two FingerPrintUtils rules: a value that cannot be parsed counts as expired, and a failed
 * save leaves one line in the error file.
 */
package com.velreren.security.fingerprint.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintUtilsTest {

    @Test
    public void unreadableExpiryCountsAsExpired() {
        // Both values parse to 0, so now is already past exp_time 0 and the result is true.
        assertTrue(FingerPrintUtils.isDfpExpired(null, "not a number", System.currentTimeMillis()));
    }

    @Test
    public void failedSaveIsRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File blocker = new File(context.getFilesDir(), "blocker");
        // The path exists as a plain file, so no folder is made, and opening a file beneath it
        // throws IOException, sending savaToFile down its error path with recordError true.
        assertTrue(blocker.createNewFile());

        FingerPrintUtils.savaToFile(context, blocker.getPath(), "fingerprint", "content", false, true, "fp-1");

        String errors = new String(Files.readAllBytes(new File(context.getFilesDir() + "/finger", "fingerprint_error").toPath()));
        // A single line shows that the error write, made with recordError false, did not record a
        // failure of its own.
        assertEquals(1, errors.split("\n").length);
        assertTrue(errors, errors.contains(" fp-1 "));
    }
}
