/*
 * Resolves addresses for a single host name and returns null for all other names. When
 * FingerPintHelper reports that backup IPs are in use and at least one cloud IP is stored, one is
 * picked at random and returned on its own in a one-element list. Otherwise, or if that address
 * cannot be built, the lookup goes to a DnsResolver. That resolver is created at construction time
 * with a server address chosen at random from a fixed list.
 */
package com.velreren.security.fingerprint.dns;

import android.content.Context;

import com.velreren.net.adapter.IDnsPolicy;
import com.velreren.net.adapter.tool.DnsResolver;
import com.velreren.security.fingerprint.FpApplication;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * http client dns parsing
 */

public class DFPDNSPolicyImpl implements IDnsPolicy {
    public static final String TAG = "DFPDNSPolicyImpl ";

    /**
     * Built once per instance, so the server address chosen in the constructor is kept for the
     * object's lifetime.
     */
    private DnsResolver mResolver;

    public DFPDNSPolicyImpl(Context context) {
        String curStr = "[\"203.0.113.45\",\"203.0.113.128\",\"203.0.113.23\",\"203.0.113.138\",\"203.0.113.30\"]";
        try {
            JSONArray jsonArray = new JSONArray(curStr);

            // pick one of the DNS server IPs at random
            Random random = new Random();
            // nextInt(length) gives an index from 0 to 4 for the five listed entries.
            mResolver = new DnsResolver(jsonArray.get(random.nextInt(jsonArray.length())).toString(), "dns.example");
        } catch (JSONException e) {
            FpDebugLog.log(TAG, e);
            // If the list cannot be parsed, the resolver is still created, but with a null server
            // address.
            mResolver = new DnsResolver(null, "dns.example");
        }
    }

    @Override
    public List<InetAddress> getIpAddressListByHostName(String hostName) {

        // Only the sign server's host name is handled here. Every other name gives null.
        if (!"fingerprint.example".equals(hostName)) {
            return null;
        }

        if (FingerPintHelper.isUseBackUpIp()) {
            // The count of stored cloud IPs is read using the application context held in
            // FpApplication.sApplication.
            int cloudIpNum = FingerPrintUtils.getCloudIpNum(FpApplication.sApplication);
            if (cloudIpNum > 0) {
                Random random = new Random();
                // The cloudIpNum > 0 check above is needed because Random.nextInt throws
                // IllegalArgumentException for a bound of 0. With 3 stored IPs, the index is 0, 1
                // or 2.
                String ip = FingerPrintUtils.getCloudIp(FpApplication.sApplication, random.nextInt(cloudIpNum));

                try {
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    List<InetAddress> inetAddresses = new ArrayList<>();
                    inetAddresses.add(inetAddress);
                    return inetAddresses;
                } catch (UnknownHostException e) {
                    // If the stored IP cannot be turned into an address, the error is logged and
                    // the lookup falls through to the resolver.
                    FpDebugLog.log(TAG, e);
                }
            }
        }

        List<InetAddress> inetAddresses = null;
        try {
            // Any exception from the resolver is logged and yields null, the same result as an
            // unhandled host name.
            inetAddresses = mResolver.getDomainIpList(hostName);
        } catch (Exception e) {
            FpDebugLog.log(TAG, e.getMessage());
        }

        return inetAddresses;
    }
}
