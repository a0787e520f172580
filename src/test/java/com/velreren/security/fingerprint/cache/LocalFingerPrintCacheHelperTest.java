/*
 * Checks LocalFingerPrintCacheHelper's stores under Robolectric: fingerprints in preferences and
 * in a file, each with an expiry check that can be skipped, device info in two stores, and plain
 * preference keys. setUp clears FingerPintHelper's in-memory dfp and dim so each read has to reach
 * the store under test. Each case writes a valid value and reads it back, then writes one whose
 * read should fail.
 */
package com.velreren.security.fingerprint.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalFingerPrintCacheHelperTest {

    /**
     * One hour in milliseconds, the unit of exp_time, ttl and save times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context context;
    private LocalFingerPrintCacheHelper cacheHelper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cacheHelper = new LocalFingerPrintCacheHelper(context);
        // The memory fields are static, so without this reset values from an earlier test would
        // answer getCachedDFP.
        FingerPintHelper.dfp = null;
        FingerPintHelper.dim = null;
    }

    private static FingerPrintData validData(String dfp) {
        // Valid for an hour either way: exp_time is an hour ahead, and ttl is one hour from
        // whatever save time the write is given.
        return new FingerPrintData(dfp, String.valueOf(System.currentTimeMillis() + HOUR), String.valueOf(HOUR));
    }

    private static FingerPrintData expiredData(String dfp) {
        // exp_time 1 ms in the past makes this entry expired at once, even though its ttl has an
        // hour left.
        return new FingerPrintData(dfp, String.valueOf(System.currentTimeMillis() - 1), String.valueOf(HOUR));
    }

    @Test
    public void fingerPrintInPreferences() throws Exception {
        // An empty store reads as null rather than throwing.
        assertNull(cacheHelper.readFingerPrintFromSP());

        cacheHelper.writeFingerPrintToSP(validData("fp-sp"), System.currentTimeMillis());
        assertEquals("fp-sp", cacheHelper.readFingerPrintFromSP());
        // The test expects a successful read to also fill the memory cache, so getCachedDFP sees
        // the value.
        assertEquals("fp-sp", FingerPintHelper.getCachedDFP());

        // Writing again replaces the stored fingerprint, so the next read finds the expired one
        // and must throw.
        cacheHelper.writeFingerPrintToSP(expiredData("fp-old"), System.currentTimeMillis());
        try {
            cacheHelper.readFingerPrintFromSP();
            fail("expired fingerprint read");
        } catch (FingerPrintExpiredException expected) {
        }
        // Passing false skips the expiry check and returns the stored value as it is.
        assertEquals("fp-old", cacheHelper.readFingerPrintFromSP(false));
    }

    @Test
    public void fingerPrintInFile() throws Exception {
        assertNull(cacheHelper.readFingerPrintFromFile());

        cacheHelper.writeFingerPrintToFile(validData("fp-file"), System.currentTimeMillis());
        assertEquals("fp-file", cacheHelper.readFingerPrintFromFile());
        assertEquals("fp-file", FingerPintHelper.getCachedDFP());

        // past its ttl, though exp_time is still ahead
        cacheHelper.writeFingerPrintToFile(validData("fp-old"), System.currentTimeMillis() - 2 * HOUR);
        // Saved two hours back with a one-hour ttl, lastTime + ttl lies an hour in the past, so
        // isDfpExpired is true even though exp_time is an hour ahead.
        try {
            cacheHelper.readFingerPrintFromFile();
            fail("expired fingerprint read");
        } catch (FingerPrintExpiredException expected) {
        }
        assertEquals("fp-old", cacheHelper.readFingerPrintFromFile(false));

        // Overwrites the fingerprint file under the files dir's finger folder with content that is
        // not a readable fingerprint. Even the unchecked read must then give null rather than
        // throw.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir() + "/finger", "fingerprint"))) {
            writer.write("bm90IGpzb24="); // Base64 of "not json"
        }
        assertNull(cacheHelper.readFingerPrintFromFile(false));
    }

    @Test
    public void envInfoInPreferencesAndFile() {
        // An empty string comes back from preferences as "", but the file read gives null for it.
        cacheHelper.writeDevInfoDataToBigSP("");
        cacheHelper.writeDevInfoDataToFile("");
        assertEquals("", cacheHelper.readDevInfoDataFromBigSP());
        assertNull(cacheHelper.readDevInfoDataFromFile());

        // Different values in the two stores show that each read uses its own store.
        cacheHelper.writeDevInfoDataToBigSP("{\"model\":\"a\"}");
        cacheHelper.writeDevInfoDataToFile("{\"model\":\"b\"}");
        assertEquals("{\"model\":\"a\"}", cacheHelper.readDevInfoDataFromBigSP());
        assertEquals("{\"model\":\"b\"}", cacheHelper.readDevInfoDataFromFile());
    }

    @Test
    public void sharedPreference() {
        // A missing key reads as null.
        assertNull(cacheHelper.readSharedPreference("KEY"));
        cacheHelper.writeSharedPreference("KEY", "value");
        assertEquals("value", cacheHelper.readSharedPreference("KEY"));
        // a named store is another store
        FpSpHelper.set(context, "KEY", "named", "other_sp");
        assertEquals("value", cacheHelper.readSharedPreference("KEY"));
    }
}
