/*
 * Supplies a device fingerprint, looking first in FingerPintHelper's memory fields, then in
 * preferences, then in a file. Only when none of these holds an unexpired one does it post the
 * device's environment info as JSON to the sign URL on a FpPostRunnable task. A successful reply
 * is written to preferences, the file and memory with one save time, so later cache reads find it.
 * Each outcome reaches the caller through Callback. The single instance is created when the class
 * loads.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.os.Build;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.dns.DFPDNSPolicyImpl;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.info.FpDeviceInfo;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.FpPostRunnable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the cached fingerprint, or has the fingerprint server sign one from the device's
 * environment info.
 */
public class FingerPrintManager {
    private static final String LOG_TAG = FingerPrintManager.class.getSimpleName();

    /**
     * The preference DFP_SIGN_URL names another sign URL.
     */
    private static final String SIGN_URL = "https://fingerprint.example/security/dfp/sign";

    /**
     * Content type of the posted env info; RequestBody.create uses its UTF-8 charset to encode the
     * JSON string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final FingerPrintManager ourInstance = new FingerPrintManager();

    public static FingerPrintManager getInstance() {
        return ourInstance;
    }

    private FingerPrintManager() {
    }

    /**
     * @return the valid fingerprint from memory, preferences or file, "" when none is valid
     */
    public String getCachedFingerPrint(Context context) {
        // Memory is checked first, and a non-empty value there is returned without any expiry
        // check in this method.
        String dfp = FingerPintHelper.getCachedDFP();
        if (!FingerPrintUtils.isEmpty(dfp))
            return dfp;

        LocalFingerPrintCacheHelper cacheHelper = new LocalFingerPrintCacheHelper(context);
        try {
            // An expired entry throws instead of returning. It is logged and dfp keeps its empty
            // value, so the file is tried next; if both are expired the result is "".
            dfp = cacheHelper.readFingerPrintFromSP();
        } catch (FingerPrintExpiredException e) {
            FpDebugLog.log(LOG_TAG, "Preferences: ", e.getMessage());
        }
        // The file is read only when preferences gave nothing usable, either null or empty.
        if (FingerPrintUtils.isEmpty(dfp)) {
            try {
                dfp = cacheHelper.readFingerPrintFromFile();
            } catch (FingerPrintExpiredException e) {
                FpDebugLog.log(LOG_TAG, "File: ", e.getMessage());
            }
        }
        // Null from the stores becomes "", so callers only need to test for empty.
        return FingerPrintUtils.isEmpty(dfp) ? "" : dfp;
    }

    /**
     * @return the environment info from memory, preferences or file
     */
    public String getCachedEnvInfo(Context context) {
        String dim = FingerPintHelper.getCachedDim();
        if (!FingerPrintUtils.isEmpty(dim))
            return dim;

        LocalFingerPrintCacheHelper cacheHelper = new LocalFingerPrintCacheHelper(context);
        // Env info has no expiry check, and whatever the preference store holds wins over the
        // file.
        dim = cacheHelper.readDevInfoDataFromBigSP();
        if (FingerPrintUtils.isEmpty(dim)) {
            dim = cacheHelper.readDevInfoDataFromFile();
        }
        // This can be null, because unlike getCachedFingerPrint an empty result is not turned into
        // "".
        return dim;
    }

    /**
     * A valid cached fingerprint goes to the callback at once; else one is requested on
     * FpPostRunnable.
     */
    public void getCachedFingerPrintOrDoRequest(final Context context, final Callback<String> callback) {
        // On a cache hit, onSuccess runs on the caller's thread before this method returns. Only a
        // miss goes through FpPostRunnable, so the callback may then come from another thread.
        String dfp = getCachedFingerPrint(context);
        if (!FingerPrintUtils.isEmpty(dfp)) {
            callback.onSuccess(dfp);
            return;
        }

        FpPostRunnable.postRunnable(new Runnable() {
            @Override
            public void run() {
                doRequest(context, callback);
            }
        });
    }

    private void doRequest(Context context, Callback<String> callback) {
        LocalFingerPrintCacheHelper cacheHelper = new LocalFingerPrintCacheHelper(context);
        // A host can point requests elsewhere by setting DFP_SIGN_URL; an empty or missing value
        // falls back to SIGN_URL.
        String signUrl = cacheHelper.readSharedPreference("DFP_SIGN_URL");
        if (FingerPrintUtils.isEmpty(signUrl)) {
            signUrl = SIGN_URL;
        }

        try {
            String envInfo = collectEnvInfo(context);
            // The env info is saved before the request, so getCachedEnvInfo has it even when
            // signing fails.
            cacheHelper.writeDevInfoDataToBigSP(envInfo);
            cacheHelper.writeDevInfoDataToFile(envInfo);

            // OkHttp's header builder does not take a null value, hence orEmpty on both ids.
            Request request = new Request.Builder()
                    .url(signUrl)
                    .header("user_id", orEmpty(FpDeviceInfo.getUserId()))
                    .header("auth_cookie", orEmpty(FpDeviceInfo.getAuthcookie()))
                    .post(RequestBody.create(JSON, envInfo))
                    .build();

            // execute blocks this thread; try-with-resources closes the response on every return
            // path.
            try (Response response = newClient(context).newCall(request).execute()) {
                // Any code but 200 fails without reading the body; for example, 404 gives "Sign
                // server replied 404".
                if (HttpURLConnection.HTTP_OK != response.code()) {
                    callback.onFailed("Sign server replied " + response.code());
                    return;
                }

                JSONObject reply = new JSONObject(response.body().string());
                // optString gives "" for a missing key, so a reply without dfp is caught by the
                // check below rather than throwing here.
                FingerPrintData fpData = new FingerPrintData(reply.optString("dfp"),
                        reply.optString("exp_time"), reply.optString("ttl"));
                if (FingerPrintUtils.isEmpty(fpData.getFingerPrint())) {
                    callback.onFailed("Sign server replied without dfp");
                    return;
                }

                // One timestamp is used for preferences, file and memory, so the ttl counts from
                // the same moment in each. For example, with ttl 3600000 saved at time 1000,
                // expiry comes once now passes 3601000 or exp_time, whichever is first.
                long time = System.currentTimeMillis();
                cacheHelper.writeFingerPrintToSP(fpData, time);
                cacheHelper.writeFingerPrintToFile(fpData, time);
                // Memory fields are set after both stores, so the next getCachedFingerPrint
                // returns straight from memory.
                FingerPintHelper.dfp = fpData.getFingerPrint();
                FingerPintHelper.expirtTime = fpData.getExpireTime();
                FingerPintHelper.ttl = fpData.getTtl();
                FingerPintHelper.lastSaveTime = time;
                callback.onSuccess(fpData.getFingerPrint());
            }
        } catch (IOException | JSONException e) {
            FpDebugLog.log(LOG_TAG, "Sign request failed: ", e.getMessage());
            // Network and parse failures both reach onFailed with the exception message, and no
            // fingerprint is stored.
            callback.onFailed("Sign request failed: " + e.getMessage());
        }
    }

    private static String orEmpty(String value) {
        return null == value ? "" : value;
    }

    private String collectEnvInfo(Context context) throws JSONException {
        JSONObject envInfo = new JSONObject();
        envInfo.put("model", Build.MODEL);
        envInfo.put("brand", Build.BRAND);
        envInfo.put("manufacturer", Build.MANUFACTURER);
        envInfo.put("sdk_int", Build.VERSION.SDK_INT);
        // device_id comes from getQyId, which in the tests answers with the host's getDeviceId.
        envInfo.put("device_id", FpDeviceInfo.getQyId(context));
        envInfo.put("iqid", FpDeviceInfo.getIqid(context));
        envInfo.put("oaid", FpDeviceInfo.getOaid(context));
        return envInfo.toString();
    }

    /**
     * The request's DNS asks DFPDNSPolicyImpl with the host name, and the system where that gives
     * nothing.
     */
    private OkHttpClient newClient(Context context) {
        // A new client and DNS policy are built for each request.
        final DFPDNSPolicyImpl dnsPolicy = new DFPDNSPolicyImpl(context);
        return new OkHttpClient.Builder()
                .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        List<InetAddress> addresses = dnsPolicy.getIpAddressListByHostName(hostname);
                        // When the policy returns null or an empty list, as it does for hosts
                        // other than the sign host, the lookup falls back to the system resolver.
                        if (null == addresses || addresses.isEmpty()) {
                            return Dns.SYSTEM.lookup(hostname);
                        }
                        return addresses;
                    }
                })
                .build();
    }
}
