/*
 * Reads one JSON asset into static fields: an "address" string, a flat map of known id keys copied
 * from the "id" object, and the "offline" object kept as serialized JSON text. loadConfig must run
 * before getConfigValue, which dereferences configValues; SphinxAdsBase.init is the caller shown
 * here. Each call replaces configValues with a new map, but address and offlineJson keep their
 * earlier values when the new file lacks those entries. A parse error is logged, and any values
 * read before the error stay in place.
 */
package com.belralix.ads.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds settings read from the asset "<configName>.ads" as static state shared by the whole process.
 */
public class BaseConfig {

    // Address
    public static String address;
    // Values
    public static Map<String, String> configValues;
    // Offline
    public static String offlineJson;

    public static String getAddress() {
        return address;
    }

    public static void loadConfig(Context context, String configName) {
        Log.d("SPXBase Config", "loadConfig");
        configValues = new HashMap<>();
        // For example, configName "prod" reads the asset "prod.ads".
        String fileName = configName + ".ads";
        // readAssetText returns "" when the asset cannot be read; new JSONObject("") then throws
        // JSONException, which is caught below, leaving configValues empty.
        String json = readAssetText(context, fileName);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("address")) {
                jsonObject.getJSONObject("offline");
                address = jsonObject.getString("address");
                // Values are logged only when AdapterBuilder reports that debug is enabled.
                if (SphinxAdsBase.getInstance().isDebugEnabled()) {
                    Log.d("SPXBase Config", "loadConfig address:" + address);
                }
            }
            if (!jsonObject.isNull("id")) {
                // Only the keys listed below are copied; any other entry under "id" is ignored,
                // and a missing or JSON-null key is only logged.
                JSONObject ids = jsonObject.getJSONObject("id");
                loadConfigKey(ids, "com.google.android.gms.ads.APPLICATION_ID");
                loadConfigKey(ids, "applovin.sdk.key");
                loadConfigKey(ids, "sphinx.ads.sdk.key.facebook");
                loadConfigKey(ids, "sphinx.ads.sdk.key.ironsource");
                loadConfigKey(ids, "sphinx.ads.sdk.key.unity");
                loadConfigKey(ids, "sphinx.ads.sdk.key.vungle");
                loadConfigKey(ids, "sphinx.ads.sdk.key.tapjoy");
                loadConfigKey(ids, "sphinx.ads.sdk.key.adjust");
                loadConfigKey(ids, "sphinx.adjust.event.user_active");
                loadConfigKey(ids, "sphinx.adjust.event.user_alive");
                loadConfigKey(ids, "sphinx.adjust.event.offline_mode");
                loadConfigKey(ids, "sphinx.adjust.event.network_retry");
                loadConfigKey(ids, "sphinx.adjust.event.ad_fill");
                loadConfigKey(ids, "sphinx.adjust.event.ad_request");
                loadConfigKey(ids, "sphinx.adjust.event.ad_display");
                loadConfigKey(ids, "sphinx.adjust.event.ad_display_finish");
                loadConfigKey(ids, "sphinx.adjust.event.ad_timeout");
                loadConfigKey(ids, "sphinx.adjust.event.ad_timeout_2nd");
                loadConfigKey(ids, "sphinx.adjust.event.block_all_fail");
                loadConfigKey(ids, "sphinx.adjust.event.fb_nofill_analysis");
                loadConfigKey(ids, "sphinx.adjust.event.fb_load_counter");
                loadConfigKey(ids, "sphinx.adjust.event.request_no_display");
                loadConfigKey(ids, "sphinx.adjust.event.video_to_image");
                loadConfigKey(ids, "sphinx.adjust.event.rtb_event");
                loadConfigKey(ids, "sphinx.adjust.event.fix_display");
                loadConfigKey(ids, "sphinx.adjust.event.ad_check_ready");
            }
            if (!jsonObject.isNull("offline")) {
                JSONObject offline = jsonObject.getJSONObject("offline");
                // toString re-serializes the object compactly, so the stored text need not match
                // the file's own layout.
                offlineJson = offline.toString();
                if (SphinxAdsBase.getInstance().isDebugEnabled()) {
                    Log.d("SPXBase Config", "loadConfig offline json:" + offlineJson);
                }
            }
        } catch (JSONException jse) {
            Log.e("SPXBase Config", fileName + " to JSONObject error:" + json);
            jse.printStackTrace();
        }
    }

    public static String getOfflineJson() {
        return offlineJson;
    }

    /**
     * Returns null for a key that is absent, including any listed key that the asset did not
     * contain.
     */
    public static String getConfigValue(String key) {
        if (configValues.containsKey(key)) {
            return configValues.get(key);
        }
        return null;
    }

    /**
     * Android's getString turns numbers and booleans into text, so an id written as 123 is stored
     * as "123". A JSONException from a value that cannot be read ends the whole of loadConfig.
     */
    public static void loadConfigKey(JSONObject jsonObject, String key) throws JSONException {
        if (!jsonObject.isNull(key)) {
            String value = jsonObject.getString(key);
            configValues.put(key, value);
            if (SphinxAdsBase.getInstance().isDebugEnabled()) {
                Log.d("SPXBase Config", "loadConfig key:" + key + " value:" + value);
            }
        } else {
            Log.d("SPXBase Config", "loadConfig not find key:" + key);
        }
    }

    /**
     * Line breaks are dropped as lines are joined. On an IOException the text read so far is
     * returned, which is "" when the asset cannot be opened.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuffer buffer = new StringBuffer();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bisr = new BufferedReader(new InputStreamReader(am.open(fileName), "UTF-8"));
            String line = null;
            while ((line = bisr.readLine()) != null) {
                buffer.append(line);
            }
            bisr.close();
        } catch (IOException e) {
            Log.d("SPXBase Config", "getJson error:" + e.getMessage());
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
