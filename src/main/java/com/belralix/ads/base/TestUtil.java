/*
 * Sends test reports to a configurable HTTP server as GET requests in which each path segment is
 * URL-safe Base64 text. sendLoadRequest and sendEventRequest build the URL on the calling thread
 * and then fetch it on a new thread, so both return at once. Only the load request reads the
 * reply, and it calls the listener on that background thread. baseUrl is static and shared, so
 * setBaseUrl affects only requests built after it.
 */
package com.belralix.ads.base;

import android.util.Base64;
import android.util.Log;

import com.belralix.ads.base.listener.TestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUtil {

    /**
     * Every request path begins with "/", so a value that ends in "/" produces a double slash in
     * the URL.
     */
    public static String baseUrl = "http://192.168.1.70:9480";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Every argument except auctionData must be non-null, because base64Encode calls getBytes on
     * it. A null or empty auctionData is sent as "null".
     */
    public static void sendLoadRequest(String deviceInfo, String appId, String appKey, String deviceId, String userId, String placementName, String network, String mediation, String format, String placementId, String auctionData, TestListener listener) {
        if (auctionData == null || auctionData.equals("")) {
            auctionData = "null";
        }
        Log.d("TestEnabled", "load(" + deviceInfo + "," + appId + "," + appKey + "," + deviceId + "," + userId + "," + placementName + "," + network + "," + mediation + "," + format + "," + placementId + "," + auctionData + ")");
        // The eleven segments are joined with "/" in parameter order. URL-safe Base64 uses "-" and
        // "_" in place of "+" and "/", so an encoded value never adds a path separator.
        String paraStr = base64Encode(deviceInfo) + "/" + base64Encode(appId) + "/" + base64Encode(appKey) + "/" + base64Encode(deviceId) + "/" + base64Encode(userId) + "/" + base64Encode(placementName);
        paraStr += "/" + base64Encode(network) + "/" + base64Encode(mediation) + "/" + base64Encode(format) + "/" + base64Encode(placementId) + "/" + base64Encode(auctionData);
        final String url = baseUrl + "/apis/v1/load/" + paraStr;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // fetchBody returns null for any status other than 200 or an I/O failure, and then
                // nothing is reported.
                String msg = fetchBody(url, 15000);
                if (msg != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(msg);
                        if (!jsonObj.isNull("code")) {
                            int code = jsonObj.getInt("code");
                            // The listener runs only when code is 0 and timeout is false. A
                            // missing "timeout", "success", "error_code" or "error_message" key
                            // throws JSONException, which is caught below.
                            if (code == 0) {
                                if (listener != null) {
                                    if (!jsonObj.getBoolean("timeout")) {
                                        // Called on the background thread, so any UI work in the
                                        // listener must be posted to the main thread.
                                        listener.onTestResult(jsonObj.getBoolean("success"), jsonObj.getString("error_code"), jsonObj.getString("error_message"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                        Log.e("TestEnabled", "get ret to json error:" + jse.getMessage());
                    }
                }
            }
        };
        thread.start();
    }

    public static void sendEventRequest(String appId, String appVersion, String deviceId, String userId, String eventName, String eventParams) {
        Log.d("TestEnabled", "event(" + appId + "," + appVersion + "," + deviceId + "," + userId + "," + eventName + "," + eventParams + ")");
        String paraStr = base64Encode(appId) + "/" + base64Encode(appVersion) + "/" + base64Encode(deviceId) + "/" + base64Encode(userId) + "/" + base64Encode(eventName) + "/" + base64Encode(eventParams);
        final String url = baseUrl + "/apis/v1/event/" + paraStr;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The reply is read and then discarded.
                fetchBody(url, 15000);
            }
        };
        thread.start();
    }

    /**
     * NO_WRAP keeps the line break that Base64 ends with by default out of the URL.
     */
    public static String base64Encode(String str) {
        // getBytes uses the default charset, UTF-8 on Android. Padding is kept, so "ab" encodes as
        // "YWI=".
        return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * The timeout is in milliseconds and is applied to the connect step. Any status other than 200
     * gives null, and the body's lines are joined without line breaks.
     */
    public static String httpGet(String httpUrl, int timeout) {
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setConnectTimeout(timeout);
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String retData = "";
                String line = "";
                while ((line = reader.readLine()) != null) {
                    retData += line;
                }
                reader.close();
                return retData;
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            Log.d("TestEnabled", "UnsupportedEncodingException:" + uee.getMessage());
        } catch (IOException ie) {
            ie.printStackTrace();
            Log.d("TestEnabled", "IOException:" + ie.getMessage());
        }
        return null;
    }

    /**
     * A thin alias for httpGet, used by both request threads.
     */
    public static String fetchBody(String url, int timeout) {
        return httpGet(url, timeout);
    }
}
