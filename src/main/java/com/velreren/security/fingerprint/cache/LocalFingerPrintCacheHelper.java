/*
 * Stores a device fingerprint record (fingerprint, expiry time, ttl and last-save timestamp) and a
 * device environment string in two places: shared preferences through FpSpHelper, and files under
 * the app files directory. Reading a fingerprint from either store can check expiry through
 * FingerPrintUtils.isDfpExpired and throws FingerPrintExpiredException when it has expired. A
 * successful read copies the four values into static fields of FingerPintHelper, which is where
 * other code picks them up. Files are written only into the "finger" subdirectory, but reads try
 * the files directory root first and then fall back to that subdirectory.
 */
package com.velreren.security.fingerprint.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存指纹及环信息结构工具类
 */
public class LocalFingerPrintCacheHelper {
    /**
     * Log tag passed to every FpDebugLog call in this class.
     */
    private static final String LOG_TAG = LocalFingerPrintCacheHelper.class.getSimpleName();

    /**
     * Used for preferences and for getFilesDir; when it is null, every public method returns null
     * or does nothing.
     */
    private Context context;

    public LocalFingerPrintCacheHelper(Context context) {
        this.context = context;
    }

    /**
     * Get fingerprint from sharedPreference
     *
     * @param checkTtl false: does not check whether the fp is expired or not
     *                 true : check
     * @return fingerPrint
     * @throws FingerPrintExpiredException if checkTtl is true and the fingerprint is expired
     */
    public String readFingerPrintFromSP(boolean checkTtl)
            throws FingerPrintExpiredException {
        if (null == context)
            return null;

        // These four keys are the ones writeFingerPrintToSP writes. The last time defaults to "0",
        // so there is still something to parse when no save has happened yet.
        String fp = FpSpHelper.get(context, "DFP_DEV_FP", null);
        String expTime = FpSpHelper.get(context, "DFP_FP_EXP_TIME", null);
        String ttl = FpSpHelper.get(context, "DFP_TTL", null);
        String strLastTime = FpSpHelper.get(context, "DFP_LAST_GET_TIME", "0");

        long lastTime = FingerPrintUtils.parseLong(strLastTime);

        // An empty or missing fingerprint returns null before any expiry check, so a missing entry
        // never throws, even when checkTtl is true.
        if (!FingerPrintUtils.isEmpty(fp)) {
            // An expired entry throws instead of returning, and the FingerPintHelper fields are
            // left as they were.
            if (checkTtl && isDfpExpired(ttl, expTime, lastTime)) {
                throw new FingerPrintExpiredException("FingerPrint is expired");

            } else {
                // The cached record is copied into the static FingerPintHelper fields only on this
                // successful path.
                FingerPintHelper.dfp = fp;
                FingerPintHelper.expirtTime = expTime;
                FingerPintHelper.ttl = ttl;
                FingerPintHelper.lastSaveTime = lastTime;
                return fp;
            }

        } else {
            return null;
        }
    }

    /**
     * Convenience overload that always checks expiry.
     */
    public String readFingerPrintFromSP() throws FingerPrintExpiredException {
        return readFingerPrintFromSP(true);
    }

    /**
     * Write fingerprint to sharedPreference
     *
     * @param fpData fingerprint data
     * @param time   timestamp millisecond
     */
    public void writeFingerPrintToSP(FingerPrintData fpData, long time) {
        if (null == context)
            return;

        // A null record writes nothing, so any existing preference values stay in place.
        if (null == fpData)
            return;

        // Each value goes into its own preference entry. The time is stored as a decimal string,
        // which readFingerPrintFromSP parses back as a long.
        FpSpHelper.set(context, "DFP_DEV_FP", fpData.getFingerPrint());
        FpSpHelper.set(context, "DFP_FP_EXP_TIME", fpData.getExpireTime());
        FpSpHelper.set(context, "DFP_TTL", fpData.getTtl());
        FpSpHelper.set(context, "DFP_LAST_GET_TIME", String.valueOf(time));
    }

    /**
     * Get fingerprint from local file
     *
     * @return fingerPrint
     * @throws FingerPrintExpiredException if checkTtl is true and the fingerprint is expired
     */
    public String readFingerPrintFromFile(boolean checkTtl) throws FingerPrintExpiredException {
        if (null == context)
            return null;

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            // The files-directory root is tried first, then files/finger/fingerprint, which is
            // where writeFingerPrintToFile saves. If neither file exists, the result is null.
            File fingerPrintFile = new File(context.getFilesDir(), "fingerprint");
            if (!fingerPrintFile.exists()) {
                fingerPrintFile = new File(context.getFilesDir() + File.separator + "finger", "fingerprint");
                if (!fingerPrintFile.exists())
                    return null;
            }

            fileReader = new FileReader(fingerPrintFile);
            bufferedReader = new BufferedReader(fileReader);
            // Only the first line is read, because the writer encodes with Base64.NO_WRAP and so
            // the whole payload sits on one line.
            String base64Info = bufferedReader.readLine();

            if (!FingerPrintUtils.isEmpty(base64Info)) {
                // The decoded JSON goes to parse, which applies the expiry check and fills the
                // FingerPintHelper fields.
                String json = new String(Base64.decode(base64Info, Base64.NO_WRAP));
                return parse(json, checkTtl);

            } else {
                return null;
            }
        } catch (IOException e) {
            // I/O failures are logged and reported as null. FingerPrintExpiredException is not
            // caught here and reaches the caller.
            FpDebugLog.log(LOG_TAG, "Read file exception: ", e.getMessage());
            return null;

        } finally {
            // Both readers are closed in finally, so they are released on the early returns and on
            // exceptions too.
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, "Read fingerprint from file failed, IOException e : ", e.getMessage());
                }
            }

            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Convenience overload that always checks expiry.
     */
    public String readFingerPrintFromFile() throws FingerPrintExpiredException {
        return readFingerPrintFromFile(true);
    }

    /**
     * Write fingerprint to local file
     * Strings are stored in json format
     * dfp fingerprint
     * exp_time     fingerprint expiration date
     * ttl          time to live
     * last_time    last saved time stamp (millisecond)
     */
    public void writeFingerPrintToFile(FingerPrintData fpData, long time) {
        if (null == context)
            return;
        if (null == fpData)
            return;

        String json = null;


        try {
            // These key names are the ones parse reads back. last_time is put as a number so that
            // optLong recovers it.
            JSONObject data = new JSONObject();
            data.put("dfp", fpData.getFingerPrint());
            data.put("exp_time", fpData.getExpireTime());
            data.put("ttl", fpData.getTtl());
            data.put("last_time", time);
            json = data.toString();

        } catch (JSONException je) {
            // If building the JSON fails, the error is logged and passed to saveErrDateToFile, and
            // no file is written.
            FpDebugLog.log(LOG_TAG, je.getMessage());
            FingerPrintUtils.saveErrDateToFile(context, fpData.getFingerPrint(), 3, "convert date to Json exception" + je.getMessage());
            return;
        }

        // The JSON is Base64-encoded with NO_WRAP and saved as files/finger/fingerprint, which
        // readFingerPrintFromFile checks second.
        String fileDir = context.getFilesDir() + File.separator + "finger";
        FingerPrintUtils.savaToFile(context, fileDir, "fingerprint", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP), false, true, fpData.getFingerPrint());
    }

    /**
     * Saving device environment information to big shared preference
     *
     * @param dev_info_data device environment information
     */
    public void writeDevInfoDataToBigSP(String dev_info_data) {
        if (null == context)
            return;

        // Null or empty input is ignored, so a stored value is never replaced with a blank one.
        if (TextUtils.isEmpty(dev_info_data))
            return;

        // The in-memory copy in FingerPintHelper.dim is updated together with the stored
        // preference.
        FingerPintHelper.dim = dev_info_data;
        FpSpHelper.set(context, "DFP_DEV_ENV_INFO", dev_info_data);
    }

    /**
     * Read device environment information from big shared preference
     */
    public String readDevInfoDataFromBigSP() {
        if (null == context)
            return null;

        // The default is an empty string, so a missing entry returns "" rather than null and also
        // sets FingerPintHelper.dim to "".
        String dev_info_data = FpSpHelper.get(context, "DFP_DEV_ENV_INFO", "");
        FingerPintHelper.dim = dev_info_data;
        return dev_info_data;
    }

    /**
     * Saving device environment information to local file
     *
     * @param dev_info_data device environment information
     */
    public void writeDevInfoDataToFile(String dev_info_data) {
        if (null == context) {
            return;
        }
        if (TextUtils.isEmpty(dev_info_data)) {
            return;
        }
        String fileDir = context.getFilesDir() + File.separator + "finger";
        // The environment string is saved as-is, without Base64, next to the fingerprint file in
        // the "finger" subdirectory.
        FingerPrintUtils.savaToFile(context, fileDir, "dev_env_data", dev_info_data, false, false, null);
    }

    /**
     * Read device environment information from local file
     */
    public String readDevInfoDataFromFile() {
        if (null == context)
            return null;

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();

        try {
            // Same lookup order as readFingerPrintFromFile: root first, then the "finger"
            // subdirectory.
            File devInfoFile = new File(context.getFilesDir(), "dev_env_data");
            if (!devInfoFile.exists()) {
                devInfoFile = new File(context.getFilesDir() + File.separator + "finger", "dev_env_data");
                if (!devInfoFile.exists()) {
                    return null;
                }
            }

            fileReader = new FileReader(devInfoFile);
            bufferedReader = new BufferedReader(fileReader);
            String lineTxt;

            // Lines are joined with no separator, so line breaks are dropped. For example, stored
            // "a\nb" reads back as "ab".
            while ((lineTxt = bufferedReader.readLine()) != null) {
                builder.append(lineTxt);
            }

            String envDataInfo = builder.toString();

            // An empty file gives null, the same result as a missing file.
            if (TextUtils.isEmpty(envDataInfo)) {
                return null;

            } else {
                return envDataInfo;
            }

        } catch (IOException e) {
            FpDebugLog.log(LOG_TAG, e.getMessage());
            return null;

        } finally {
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }
    }


    /**
     * Parse fingerprint information and initialize the fp, expirt_time, ttl, lastSaveTime and other variables
     *
     * @param json     json string
     * @param checkTtl whether to check if the fingerprint is expired
     * @return fingerPrint, or null if missing or unparsable
     * @throws FingerPrintExpiredException if checkTtl is true and the fingerprint is expired
     */
    private String parse(String json, boolean checkTtl) throws FingerPrintExpiredException {
        if (TextUtils.isEmpty(json))
            return null;

        // Locals start as null and 0, so nothing is copied to FingerPintHelper if parsing fails
        // part-way.
        String dfp = null, expirt_time = null, ttl = null;
        long lastSaveTime = 0;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" and optLong returns 0 for missing keys, so a missing dfp is
            // caught by the emptiness check below rather than by an exception.
            dfp = jsonObject.optString("dfp");
            expirt_time = jsonObject.optString("exp_time");
            ttl = jsonObject.optString("ttl");
            lastSaveTime = jsonObject.optLong("last_time");

            // With no fingerprint, the method returns null and the static fields are left
            // untouched.
            if (TextUtils.isEmpty(dfp)) {
                return null;
            }

            // Same expiry rule as the shared-preference path: it throws only when the caller asked
            // for the check.
            if (checkTtl && isDfpExpired(ttl, expirt_time, lastSaveTime)) {
                throw new FingerPrintExpiredException("FingerPrint is expired");

            } else {
                FingerPintHelper.dfp = dfp;
                FingerPintHelper.expirtTime = expirt_time;
                FingerPintHelper.ttl = ttl;
                FingerPintHelper.lastSaveTime = lastSaveTime;
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and gives null. The static fields are assigned only after
            // all keys have been read, so they stay unchanged.
            FpDebugLog.log(LOG_TAG, e.getMessage());
            return null;
        }
        return dfp;
    }

    /**
     * Both read paths go through this method, so they share one expiry rule.
     */
    private boolean isDfpExpired(String ttl, String expirt_time, long lastSaveTime) {
        return FingerPrintUtils.isDfpExpired(ttl, expirt_time, lastSaveTime);
    }

    /**
     * Read sharedPreference interface
     */
    public String readSharedPreference(String key) {
        if (null == context) {
            return null;
        }

        // Generic read of any preference key, with null returned when the key is absent.
        return FpSpHelper.get(context, key, null);
    }

    /**
     * Write sharedPreference interface
     */
    public void writeSharedPreference(String key, String value) {
        if (null == context) {
            return;
        }

        // Generic write of any preference key through FpSpHelper.
        FpSpHelper.set(context, key, value);
    }
}
