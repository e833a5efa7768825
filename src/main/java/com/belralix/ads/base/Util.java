/*
 * Stateless static helpers around the config request: a hex MD5 digest, a blocking JSON POST that
 * returns the response body or null, and two strings describing the device.
 */
package com.belralix.ads.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the config request: the sign, the POST, and what the request says of the device.
 */
public class Util {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String str) {
        try {
            // Every Java platform must provide MD5 and UTF-8, so the checked exceptions are only
            // wrapped.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so each byte prints as exactly
                // two digits: -1 gives ff, 10 gives 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the JSON body. Like TestUtil.httpGet, returns the body of a 200 answer with its lines
     * joined, and null for any other status or on an IOException.
     */
    public static String post(String httpUrl, String body, int timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The same value in ms bounds both connecting and each read; 0 means no limit for
            // either.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Must come before getOutputStream, or the body cannot be written.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 200 returns a body; any other code, 204 included, falls through to null.
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder retData = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so the lines come back joined with nothing
                    // between them: "a\nb" returns "ab".
                    retData.append(line);
                }
                reader.close();
                return retData.toString();
            }
        } catch (IOException ie) {
            // Failures are logged at debug level and never thrown, so a caller sees only null.
            Log.d("SPXBase Util", "post " + httpUrl + " IOException:" + ie.getMessage());
        }
        return null;
    }

    /**
     * The country of the device's current locale, such as "US".
     */
    public static String getCountry(Context context) {
        // Takes the first locale in the configuration's list; getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getDeviceInfo(Context context) {
        // A manufacturer X, model Y on Android 13 gives "X Y Android 13".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
