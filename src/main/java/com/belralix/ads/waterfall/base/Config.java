/*
 * Loads the ad waterfall settings, from the server or from a local JSON string, into one shared
 * instance whose public fields the rest of the SDK reads. A request method picks the endpoint and
 * mode, startConfigRequest stores the caller's inputs, and requestConfig posts a signed body on a
 * background thread, retrying once before it falls back to offlineConfig. Each JSON payload goes
 * through applyConfigData. That method lets dispatchConfig pick the v3 or v4 parser from the
 * version block, logs the result, applies the customParameter4 switches to SAdjust and then calls
 * the listener. The parsers assign fields in place, so values from an earlier load stay until a
 * later load replaces them.
 */
package com.belralix.ads.waterfall.base;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.BaseConfig;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.Util;
import com.belralix.ads.waterfall.listener.ConfigListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置
 *
 */
public class Config {
    // 单例模式
    public static volatile Config instance = null;
    /**
     * Sent in the request body and mixed into the signature only when useCountryOrder is true.
     */
    public String sdkVersion = "v3.0.0";
    public Activity activity;
    public String appId;
    public String signKey;
    public String offlineConfig;
    public String country;
    public String requestUrl; //配置请求url
    /**
     * Set by the request method: true adds version to the body and sdkVersion to the signature,
     * and false leaves both out.
     */
    public boolean useCountryOrder; //是否使用国家顺序自动适配功能
    /**
     * Called from applyConfigData, which can run on the request thread, and not called at all when
     * no complete config gets applied.
     */
    public ConfigListener listener;
    public GlobalConfig globalConfig;           //全局配置
    public VersionConfig versionConfig;         //版本号配置
    public List<AdConfig> videoConfigs;         //视频配置
    public List<AdConfig> imageConfigs;         //插屏配置
    /**
     * Only the v4 parser sets this, so after a v3 load it stays null or keeps the list from an
     * earlier v4 load.
     */
    public List<AdRTBConfig> rtbConfigs;        //竞价广告配置

    /**
     * 获取Config对象实例
     *
     * @return Config对象实例
     */
    public static Config getInstance() {
        // Double-checked locking. The unlocked check skips the lock once the instance exists. The
        // locked recheck stops two threads that both saw null from each creating one, and the
        // volatile field makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }


    /**
     * 从服务器请求启动配置(使用国家顺序自动适配功能)
     * 返回后不用自己再做解析思考，由内部赋值操作
     *
     * @param activity     当前的Activity
     * @param appId        应用的AppId
     * @param signKey      签名算法Key
     * @param offlineConfig   后台配置内容，如果是使用offline方式启动则是本地的配置字符串
     * @param offline      true：不请求网络配置，启动离线配置；false：正常请求网络配置
     * @param configListener 回调接口
     */
    public void requestCountryOrderConfig(Activity activity, String appId, String signKey, String offlineConfig, boolean offline, ConfigListener configListener) {
        // Country-order mode: the endpoint receives the SDK version both in the body and in the
        // signature.
        requestUrl = BaseConfig.getAddress() + "/gi2api/public/index.php/api/getcountryordercfg?sign=";
        useCountryOrder = true;
        startConfigRequest(activity, appId, signKey, offlineConfig, offline, configListener);
    }

    /**
     * 从服务器请求启动配置(使用V4类型顺序配置功能,不使用国家顺序自动适配)
     * 返回后不用自己再做解析思考，由内部赋值操作
     *
     * @param activity     当前的Activity
     * @param appId        应用的AppId
     * @param signKey      签名算法Key
     * @param offlineConfig   后台配置内容，如果是使用offline方式启动则是本地的配置字符串
     * @param offline      true：不请求网络配置，启动离线配置；false：正常请求网络配置
     * @param configListener 回调接口
     */
    public void requestV4OrderConfig(Activity activity, String appId, String signKey, String offlineConfig, boolean offline, ConfigListener configListener) {
        // V4-order mode follows the same flow but leaves out the version field, so the body
        // carries only app_id, country, platform and timestramp.
        requestUrl = BaseConfig.getAddress() + "/gi2api/public/index.php/api/getv4ordercfg?sign=";
        useCountryOrder = false;
        startConfigRequest(activity, appId, signKey, offlineConfig, offline, configListener);
    }


    /**
     * 请求网络配置
     * @param isFirstTime true：第一次请求，false：请求失败重试
     */
    public void requestConfig(final boolean isFirstTime) {
        // Must run after startConfigRequest, because it reads appId, signKey, country, requestUrl
        // and useCountryOrder from fields set there and by the request method.
        Log.d("SPXWaterfall Config", "requestConfig:" + isFirstTime);
        if (!isFirstTime) {
            Log.d("SPXWaterfall Config", "network retry");
            SAdjust.getInstance().trackNetworkRetry();
        }
        // 时间戳
        long timeStamp = System.currentTimeMillis() / 1000;
        // 串联参数
        JSONObject body = new JSONObject();

        // The timestamp is whole seconds since the epoch, and the same value goes into both the
        // body and the signature.
        try {
            body.put("app_id", appId);
            body.put("country", country);
            body.put("platform", "android");
            if(useCountryOrder){
                body.put("version", sdkVersion);
            }
            body.put("timestramp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 签名
        String sign;
        // The signature is Util.md5 applied twice to a plain concatenation with no separators:
        // appId, "android", sdkVersion (country-order mode only), the timestamp, then signKey. The
        // result is appended directly after sign= in requestUrl.
        if(useCountryOrder){
            sign = Util.md5(Util.md5(appId + "android" + sdkVersion + timeStamp + signKey));
        }else{
            sign = Util.md5(Util.md5(appId + "android" + timeStamp + signKey));
        }
        final String urlString = requestUrl + sign;
        final String post = String.valueOf(body);

        (new Thread() {
            @Override
            public void run() {
                String response = Util.post(urlString, post, 15000);
                // A failed attempt is any of these: a null response, a body that is not JSON, a
                // missing or null code, or any code other than 0.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("code")) {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // applyConfigData runs on this background thread, so
                                // listener.onConfigLoaded is called off the caller's thread.
                                applyConfigData(jsonObject, false);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("SPXWaterfall Config", "sendPost ret to json error:" + e.getMessage());
                    }
                }
                // At most two network attempts are made. The first failure retries once with
                // isFirstTime false, and the second failure falls back to the offline
                // configuration in offlineConfig.
                if (isFirstTime) {
                    requestConfig(false);
                } else {
                    loadOfflineConfig();
                }
            }

        }).start();
    }

    /**
     * 获取GlobalConfig对象
     *
     * @return GlobalConfig对象
     */
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * 获取视频广告配置列表对象
     *
     * @return 视频广告配置列表
     */
    public List<AdConfig> getVideoConfigs() {
        return videoConfigs;
    }

    /**
     * 获取插屏广告配置列表对象
     *
     * @return 插屏广告配置列表
     */
    public List<AdConfig> getImageConfigs() {
        return imageConfigs;
    }

    /**
     * 获取竞价广告配置列表对象
     *
     * @return 竞价广告配置列表
     */
    public List<AdRTBConfig> getRtbConfigs() {
        return rtbConfigs;
    }

    /**
     * 获取版本号配置对象
     *
     * @return 版本号配置对象
     */
    public VersionConfig getVersionConfig() {
        return versionConfig;
    }

    /**
     * 请求网络配置方法初始化赋值方法
     *
     * @param activity     当前的Activity
     * @param appId        应用的AppId
     * @param signKey      签名算法Key
     * @param offlineConfig   后台配置内容，如果是使用offline方式启动则是本地的配置字符串
     * @param offline      true：不请求网络配置，启动离线配置；false：正常请求网络配置
     * @param configListener 回调接口
     */
    public final void startConfigRequest(Activity activity, String appId, String signKey, String offlineConfig, boolean offline, ConfigListener configListener) {
        // 赋值
        this.activity = activity;
        // These are stored before any request starts because requestConfig, its background thread
        // and loadOfflineConfig read them later instead of taking them as arguments.
        this.appId = appId;
        this.signKey = signKey;
        this.offlineConfig = offlineConfig;
        this.listener = configListener;
        // activity must be non-null here. Its application context goes to Util.getCountry, and the
        // result is sent as country.
        this.country = Util.getCountry(activity.getApplicationContext());

        // 执行请求
        if (!offline) {
            // 请求网络配置
            requestConfig(true);
        } else {
            // 不进行网络请求的时候直接使用本地配置
            loadOfflineConfig();
        }
    }

    /**
     * Passes offline as true, so applyConfigData never falls back here again even when the parsed
     * data is incomplete; the fallback chain stops after one offline attempt.
     */
    public final void loadOfflineConfig() {
        try {
            // offlineConfig holds the local configuration JSON, both for offline start and as the
            // fallback after network failures. If it is missing or not valid JSON, nothing is
            // applied and the listener is not called.
            applyConfigData(new JSONObject(String.valueOf(offlineConfig)), true);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SPXWaterfall Config", "offline to json error:" + e.getMessage());
        }
    }

    /**
     * 请求到网络配置后的赋值解析方法
     *
     * @param jsonObject 网络配置JSON对象
     * @param offline    true：离线配置；false：网络配置
     */
    public final void applyConfigData(JSONObject jsonObject, boolean offline) {
        // 打印日志
        if (offline) {
            // Every offline load is reported to SAdjust, whether it was started directly or
            // reached as a fallback.
            Log.d("SPXWaterfall Config", "offline mode");
            SAdjust.getInstance().trackOfflineMode();
        }
        // The code below reads globalConfig, videoConfigs and imageConfigs, so this call or an
        // earlier one must have set them; a server config that leaves one unset gives way to the
        // offline one. versionConfig and rtbConfigs may be null.
        dispatchConfig(jsonObject);
        // In offline mode an incomplete result ends here silently, with no further fallback and no
        // listener call.
        if (globalConfig == null || videoConfigs == null || imageConfigs == null) {
            if (!offline) {
                loadOfflineConfig();
            }
            return;
        }
        if (versionConfig != null) {
            Log.d("SPXWaterfall Config", "Version:" + versionConfig.toString());
        }
        Log.d("SPXWaterfall Config", "Global:" + globalConfig.toString());
        for (int i = 0; i < videoConfigs.size(); i++) {
            Log.d("SPXWaterfall Config", "Video:" + videoConfigs.get(i).toString());
        }
        for (int i = 0; i < imageConfigs.size(); i++) {
            Log.d("SPXWaterfall Config", "Image:" + imageConfigs.get(i).toString());
        }
        if (rtbConfigs != null) {
            for (int i = 0; i < rtbConfigs.size(); i++) {
                Log.d("SPXWaterfall Config", "RTB:" + rtbConfigs.get(i).toString());
            }
        }
        // 解析自定义参数4中的开关
        String customParameter4 = globalConfig.customParameter4.toLowerCase();
        Log.d("SPXWaterfall Config", "customParameter4 = " + customParameter4);
        // customParameter4 is an &-separated list of key=value switches, matched after
        // lowercasing. Example: "FillFalse=ON&timeout=off&x" yields fillfalse=on, which enables
        // fill, and timeout=off, which disables the timeout switch. x has no = and is skipped, and
        // unknown keys are ignored.
        String[] switches = customParameter4.split("&");
        if (switches.length > 0) {
            for (int i = 0; i < switches.length; i++) {
                String[] pair = switches[i].split("=");
                // Only pair[0] and pair[1] are read, so "timeout=on=x" still counts as on. Any
                // value other than exactly on sets the switch to false.
                if (pair.length > 1) {
                    Log.d("SPXWaterfall Config", pair[0] + " = " + pair[1]);
                    if (pair[0].equals("fillfalse")) {
                        SAdjust.getInstance().setFillEnabled(pair[1].equals("on"));
                    } else if (pair[0].equals("blockallfail")) {
                        SAdjust.getInstance().setBlockFailEnabled(pair[1].equals("on"));
                    } else if (pair[0].equals("timeout")) {
                        SAdjust.getInstance().setTimeoutEnabled(pair[1].equals("on"));
                    } else if (pair[0].equals("facebook")) {
                        SAdjust.getInstance().setFbEnabled(pair[1].equals("on"));
                    } else if (pair[0].equals("checkready")) {
                        SAdjust.getInstance().setReadyEnabled(pair[1].equals("on"));
                    }
                }
            }
        }

        // 返回赋值完成
        if (listener != null) {
            // Reached only when the global, video and image configs are all set, and after the
            // SAdjust switches are applied, so the listener sees the final state.
            listener.onConfigLoaded();
        }
    }

    /**
     * No version key, or a JSON null, means the v3 layout. With a version block, data_version "v3"
     * or "v4" picks the parser. Any other value, or a block missing its fields, parses nothing and
     * leaves the ad fields as they were. versionConfig is overwritten only in the second branch,
     * so a payload without a version block keeps any earlier versionConfig.
     */
    public final void dispatchConfig(JSONObject jsonObject) {
        if (jsonObject.isNull("version")) {
            parseV3Config(jsonObject);
        } else {
            versionConfig = parseVersionConfig(jsonObject);
            if (versionConfig != null) {
                if (versionConfig.dataVersion.equals("v3")) {
                    parseV3Config(jsonObject);
                } else if (versionConfig.dataVersion.equals("v4")) {
                    parseV4Config(jsonObject);
                }
            } else {
                Log.d("SPXWaterfall Config", "analyticalData mVersionConfig == null");
            }
        }
    }

    /**
     * Same layout as v3, plus a per-entry ecpm and two RTB arrays. Fields are assigned one by one
     * inside a single try. If a later key is missing, fields assigned before it keep their new
     * values and the rest keep their old ones.
     */
    public final void parseV4Config(JSONObject jsonObject) {
        try {
            globalConfig = parseGlobalConfig(jsonObject.getJSONObject("global"));
            JSONObject adConfigs = jsonObject.getJSONObject("cfgs");
            videoConfigs = parseV4AdConfigs(adConfigs.getJSONArray("video"));
            // Uses AdConfig.compareTo: partition ascending, then layer ascending.
            Collections.sort(videoConfigs);
            imageConfigs = parseV4AdConfigs(adConfigs.getJSONArray("image"));
            Collections.sort(imageConfigs);
            // Both video_rtb and img_rtb must be present. If either is missing, rtbConfigs keeps
            // its earlier value.
            rtbConfigs = parseRtbConfigs(adConfigs.getJSONArray("video_rtb"), adConfigs.getJSONArray("img_rtb"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("SPXWaterfall Config", "analyticalDataV3 error:" + e.getMessage());
        }
    }

    /**
     * Leaves rtbConfigs and versionConfig untouched.
     */
    public final void parseV3Config(JSONObject jsonObject) {
        try {
            globalConfig = parseGlobalConfig(jsonObject.getJSONObject("global"));
            JSONObject adConfigs = jsonObject.getJSONObject("cfgs");
            videoConfigs = parseV3AdConfigs(adConfigs.getJSONArray("video"));
            Collections.sort(videoConfigs);
            imageConfigs = parseV3AdConfigs(adConfigs.getJSONArray("image"));
            Collections.sort(imageConfigs);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("SPXWaterfall Config", "analyticalDataV3 error:" + e.getMessage());
        }
    }

    /**
     * Builds one AdConfig per array element, in input order. Any missing key throws JSONException
     * and discards the whole list, and an empty array gives an empty list.
     */
    public final List<AdConfig> parseV3AdConfigs(JSONArray jsonArray) throws JSONException {
        List<AdConfig> configs = new ArrayList<AdConfig>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            AdConfig adConfig = new AdConfig();
            adConfig.networkId = object.getString("ad_network_id");
            // Only the string "1" maps to REWARDED_VIDEO; every other ad_type value, such as "0"
            // or "2", becomes INTERSTITIAL.
            adConfig.type = object.getString("ad_type").equals("1") ? "REWARDED_VIDEO" : "INTERSTITIAL";
            adConfig.placementId = object.getString("ad_placement_id");
            // region_num is read as a string and then parsed. A non-numeric value raises
            // NumberFormatException, which the JSONException handlers in the callers do not catch.
            adConfig.partitionNumber = Integer.parseInt(object.getString("region_num"));
            adConfig.layerNumber = object.getInt("ad_weight");
            adConfig.consecutiveFail = object.getInt("max_failure");
            adConfig.sleepTime = object.getInt("sleep_time");
            adConfig.cumulativeFail = object.getInt("max_failure_sum");
            adConfig.timeout1 = object.getInt("fill_wait_time");
            adConfig.timeout2 = object.getInt("timeout_time");
            // The v3 layout carries no eCPM, so every v3 entry has cpm 0.
            adConfig.cpm = 0;
            configs.add(adConfig);
        }
        return configs;
    }

    public final List<AdConfig> parseV4AdConfigs(JSONArray jsonArray) throws JSONException {
        List<AdConfig> configs = new ArrayList<AdConfig>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            AdConfig adConfig = new AdConfig();
            adConfig.networkId = object.getString("ad_network_id");
            adConfig.type = object.getString("ad_type").equals("1") ? "REWARDED_VIDEO" : "INTERSTITIAL";
            adConfig.placementId = object.getString("ad_placement_id");
            adConfig.partitionNumber = Integer.parseInt(object.getString("region_num"));
            adConfig.layerNumber = object.getInt("ad_weight");
            adConfig.consecutiveFail = object.getInt("max_failure");
            adConfig.sleepTime = object.getInt("sleep_time");
            adConfig.cumulativeFail = object.getInt("max_failure_sum");
            adConfig.timeout1 = object.getInt("fill_wait_time");
            adConfig.timeout2 = object.getInt("timeout_time");
            // This is the only field that differs from the v3 parser, and a missing ecpm fails the
            // whole list.
            adConfig.cpm = object.getDouble("ecpm");
            configs.add(adConfig);
        }
        return configs;
    }

    /**
     * 获取网络配置 global部分
     *
     * @param jsonObject 网络配置中的global部分的JSON对象
     * @return GlobalConfig对象，用于存储解析过后的数据
     * @throws JSONException 解析抛出的异常
     */
    public final GlobalConfig parseGlobalConfig(JSONObject jsonObject) throws JSONException {
        // Every key is required. A missing one throws, and the calling parser then keeps its
        // previous globalConfig.
        GlobalConfig globalConfig = new GlobalConfig();
        // Flags are true only for the integer 1. JSON keys do not match field names here:
        // force_updata feeds forceUpdate, close_timer_hour feeds restartAfterHours, and polling_num
        // feeds sleepTime.
        globalConfig.forceUpdate = jsonObject.getInt("force_updata") == 1;
        globalConfig.minVersion = jsonObject.getString("min_ver");
        globalConfig.maxVersion = jsonObject.getString("max_ver");
        globalConfig.restartAfterHours = jsonObject.getInt("close_timer_hour");
        globalConfig.interstitialSupplement = jsonObject.getInt("img_replenish_video") == 1;
        globalConfig.forceWake = jsonObject.getInt("block_wakeup_enable") == 1;
        globalConfig.consecutiveFail = jsonObject.getInt("failure_times");
        globalConfig.sleepTime = jsonObject.getInt("polling_num");
        globalConfig.sleepCoefficient = jsonObject.getDouble("sleep_factor");

        globalConfig.customParameter1 = jsonObject.getString("custom_parameter_1");
        globalConfig.customParameter2 = jsonObject.getString("custom_parameter_2");
        globalConfig.customParameter3 = jsonObject.getString("custom_parameter_3");
        globalConfig.customParameter4 = jsonObject.getString("custom_parameter_4");
        return globalConfig;
    }

    /**
     * Returns null instead of throwing when the version object or either of its two strings is
     * missing, and dispatchConfig then parses nothing.
     */
    public final VersionConfig parseVersionConfig(JSONObject jsonObject) {
        JSONObject versionObject = null;
        try {
            versionObject = jsonObject.getJSONObject("version");
            VersionConfig version = new VersionConfig();
            version.dataVersion = versionObject.getString("data_version");
            version.abTestGroupId = versionObject.getString("ab_test_group_id");
            return version;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("SPXWaterfall Config", "analyticalDataVersionV4 error:" + e.getMessage());
        }
        return null;
    }

    /**
     * Merges the two arrays by network key into one AdRTBConfig per network. Example: video
     * [{key:A,id:v1}] with image [{key:A,id:i1},{key:B,id:i2}] gives A with v1 and i1, and B with
     * only i2 and a null video id. A key repeated within one array keeps its last id.
     */
    public final List<AdRTBConfig> parseRtbConfigs(JSONArray videoRTBConfigs, JSONArray imageRTBConfigs) throws JSONException {
        List<AdRTBConfig> rtbConfigs = new ArrayList<AdRTBConfig>();
        Map<String, AdRTBConfig> rtbMap = new HashMap<>();

        for (int i = 0; i < videoRTBConfigs.length(); i++) {
            JSONObject object = videoRTBConfigs.getJSONObject(i);
            String networkId = object.getString("key");
            String placementId = object.getString("id");
            if (!rtbMap.containsKey(networkId)) {
                rtbMap.put(networkId, new AdRTBConfig());
            }
            rtbMap.get(networkId).networkId = networkId;
            rtbMap.get(networkId).rewardedVideoPlacementId = placementId;
        }

        for (int i = 0; i < imageRTBConfigs.length(); i++) {
            JSONObject object = imageRTBConfigs.getJSONObject(i);
            String networkId = object.getString("key");
            String placementId = object.getString("id");
            if (!rtbMap.containsKey(networkId)) {
                rtbMap.put(networkId, new AdRTBConfig());
            }
            rtbMap.get(networkId).networkId = networkId;
            rtbMap.get(networkId).interstitialPlacementId = placementId;
        }

        // The output order follows HashMap iteration, so it is not the input order.
        for (Map.Entry<String, AdRTBConfig> entry : rtbMap.entrySet()) {
            rtbConfigs.add(entry.getValue());
        }

        return rtbConfigs;
    }

    /**
     * 创建网络配置中GlobalConfig对象存储解析数据的类
     */
    public class GlobalConfig {
        // 强制更新
        public boolean forceUpdate;
        // 版本号范围
        public String minVersion;
        public String maxVersion;
        public int restartAfterHours;
        // 插屏用视频补充
        public boolean interstitialSupplement;
        // 强制唤醒
        public boolean forceWake;
        // 全局连续失败次数
        public int consecutiveFail;
        // 全局休眠时间
        public int sleepTime;
        // 全局休眠系数
        public double sleepCoefficient;
        // 自定义参数1
        public String customParameter1;
        // 自定义参数2
        public String customParameter2;
        // 自定义参数3
        public String customParameter3;
        // 自定义参数4
        public String customParameter4;

        @Override
        public String toString() {
            return "forceUpdate:" + forceUpdate
                    + " maxVersion:" + minVersion
                    + " maxVersion:" + maxVersion
                    + " disableRestart:" + restartAfterHours
                    + " interstitialSupplement:" + interstitialSupplement
                    + " forceWake:" + forceWake
                    + " consecutiveFail:" + consecutiveFail
                    + " sleepTime:" + sleepTime
                    + " sleepCoefficient:" + sleepCoefficient
                    + " customParameter1:" + customParameter1
                    + " customParameter2:" + customParameter2
                    + " customParameter3:" + customParameter3
                    + " customParameter4:" + customParameter4;
        }
    }

    /**
     * 创建网络配置中具体广告配置的类
     */
    public class AdConfig implements Comparable<AdConfig> {
        // AdAdapter对应的标签
        public String networkId;
        // 广告的类型
        public String type;
        // 广告广告位Placement Id
        public String placementId;
        // 分区数
        public int partitionNumber;
        // 层级数
        public int layerNumber;
        // 连续失败次数
        public int consecutiveFail;
        // 休眠时间
        public int sleepTime;
        // 累计失败次数
        public int cumulativeFail;
        // 第一次超时
        public int timeout1;
        // 第二次超时
        public int timeout2;
        // cpm
        public double cpm;

        /**
         * Orders by partitionNumber, then by layerNumber, both ascending. Example: (1,3) against
         * (1,5) gives 0, then 3-5 = -2, so the first sorts earlier; (2,1) against (1,9) gives 1,
         * so the first sorts later.
         */
        @Override
        public int compareTo(AdConfig data) {
            int result = partitionNumber - data.partitionNumber;
            if (result == 0) {
                return layerNumber - data.layerNumber;
            }
            return result;
        }

        @Override
        public String toString() {
            return "networkId:" + networkId
                    + " type:" + type
                    + " placementId:" + placementId
                    + " partitionNumber:" + partitionNumber
                    + " layerNumber:" + layerNumber
                    + " consecutiveFail:" + consecutiveFail
                    + " sleepTime:" + sleepTime
                    + " cumulativeFail:" + cumulativeFail
                    + " cumulativeFail:" + cumulativeFail
                    + " timeout1:" + timeout1
                    + " timeout2:" + timeout2
                    + " cpm:" + cpm;
        }
    }

    /**
     * Pairs one network's RTB placements. Either id is null when that network appears in only one
     * of the two RTB arrays.
     */
    public class AdRTBConfig {
        // AdAdapter对应的标签
        public String networkId;
        // 视频广告Placement Id
        public String rewardedVideoPlacementId;
        // 插屏广告Placement Id
        public String interstitialPlacementId;

        @Override
        public String toString() {
            return "networkId:" + networkId
                    + " rewardedVideoPlacementId:" + rewardedVideoPlacementId
                    + " interstitialPlacementId:" + interstitialPlacementId;
        }
    }


    /**
     * Holds the version block. dataVersion selects the parser in dispatchConfig, while
     * abTestGroupId is only stored and logged in this class.
     */
    public class VersionConfig {
        public String dataVersion;
        public String abTestGroupId;

        @Override
        public String toString() {
            return "dataVersion:" + dataVersion
                    + " abTestGroupId:" + abTestGroupId;
        }
    }
}
