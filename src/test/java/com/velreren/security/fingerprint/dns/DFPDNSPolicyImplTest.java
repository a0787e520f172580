/*
 * Checks which host names DFPDNSPolicyImpl answers and where its addresses come from. Only the
 * sign host resolves, and with backup IPs switched on, the DFP_CLOUD_IPS list takes over once it
 * holds an entry.
 */
package com.velreren.security.fingerprint.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DFPDNSPolicyImplTest {

    private static final String SIGN_HOST = "fingerprint.example";

    @After
    public void normalMode() {
        // The backup switch is static state, so resetting it after the test keeps the other tests
        // in normal mode.
        FingerPintHelper.setIsUseBackUpIp(false);
    }

    @Test
    public void resolvesOnlyTheSignHost() {
        Context context = RuntimeEnvironment.getApplication();
        FingerPrintDelegate.getInstance().setFpConfig(context, null);
        DFPDNSPolicyImpl policy = new DFPDNSPolicyImpl(context);

        // Any other host gives null, which makes the sign client's Dns fall back to the system
        // lookup.
        assertNull(policy.getIpAddressListByHostName("other.example"));
        assertEquals("127.0.0.1", policy.getIpAddressListByHostName(SIGN_HOST).get(0).getHostAddress());

        FingerPintHelper.setIsUseBackUpIp(true);
        // without backup addresses the resolver answers
        assertEquals("127.0.0.1", policy.getIpAddressListByHostName(SIGN_HOST).get(0).getHostAddress());

        // A single backup address is written as a JSON array of strings, the form getCloudIps
        // parses.
        new LocalFingerPrintCacheHelper(context).writeSharedPreference("DFP_CLOUD_IPS", "[\"127.0.0.2\"]");
        assertEquals("127.0.0.2", policy.getIpAddressListByHostName(SIGN_HOST).get(0).getHostAddress());
    }
}
