package com.velreren.security.fingerprint.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FingerPrintUtils {
    private static final String LOG_TAG = FingerPrintUtils.class.getSimpleName();

    private FingerPrintUtils() {
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * @return the number, or 0 for null or not a number
     */
    public static long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * exp_time is an absolute time, ttl a lifetime counted from lastTime, both in milliseconds.
     * The fingerprint is expired once now passes either; a value that doesn't parse counts as 0.
     */
    public static boolean isDfpExpired(String ttl, String expTime, long lastTime) {
        long now = System.currentTimeMillis();
        return now > parseLong(expTime) || now > lastTime + parseLong(ttl);
    }

    /**
     * Makes the folder and writes or appends the content. A failure is logged and, where
     * recordError is true, recorded with saveErrDateToFile together with the dfp.
     */
    public static void savaToFile(Context context, String dir, String fileName, String content,
                                  boolean append, boolean recordError, String dfp) {
        FileWriter fileWriter = null;
        try {
            File fileDir = new File(dir);
            if (!fileDir.exists() && !fileDir.mkdirs()) {
                throw new IOException("Can't make folder " + dir);
            }
            fileWriter = new FileWriter(new File(fileDir, fileName), append);
            fileWriter.write(content);

        } catch (IOException e) {
            FpDebugLog.log(LOG_TAG, "Save file exception: ", e.getMessage());
            if (recordError) {
                saveErrDateToFile(context, dfp, 1, "save " + fileName + " exception " + e.getMessage());
            }

        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Appends one line (time, type, dfp, message) to the error file beside the fingerprint file.
     */
    public static void saveErrDateToFile(Context context, String dfp, int type, String msg) {
        String fileDir = context.getFilesDir() + File.separator + "finger";
        String line = System.currentTimeMillis() + " " + type + " " + dfp + " " + msg + "\n";
        savaToFile(context, fileDir, "fingerprint_error", line, true, false, dfp);
    }

    /**
     * @return the number of backup sign-server addresses, 0 when none or unreadable
     */
    public static int getCloudIpNum(Context context) {
        JSONArray cloudIps = getCloudIps(context);
        return null == cloudIps ? 0 : cloudIps.length();
    }

    /**
     * @return the backup sign-server address at that index, null when none or unreadable
     */
    public static String getCloudIp(Context context, int index) {
        JSONArray cloudIps = getCloudIps(context);
        return null == cloudIps ? null : cloudIps.optString(index, null);
    }

    /**
     * The preference DFP_CLOUD_IPS holds a JSON array of address strings.
     */
    private static JSONArray getCloudIps(Context context) {
        if (null == context)
            return null;

        String cloudIps = FpSpHelper.get(context, "DFP_CLOUD_IPS", null);
        if (isEmpty(cloudIps))
            return null;

        try {
            return new JSONArray(cloudIps);
        } catch (JSONException e) {
            FpDebugLog.log(LOG_TAG, e.getMessage());
            return null;
        }
    }
}
