/*
 * Wraps the Adjust SDK as one shared tracker for the session and ad events of the ads library.
 * init configures and starts Adjust from an activity and forwards every later activity resume and
 * pause to it. setVersionConfig, setAccountUid and the enable setters fill shared fields that each
 * later track call reads, so they need to run before the calls they should shape. Each track
 * method checks its enable flag if it has one and logs. In test mode it then builds a
 * pipe-separated key:value string for TestUtil and returns; otherwise it gets an AdjustEvent with
 * the common parameters from createEvent, adds its own and hands it to sendEvent.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

public class SAdjust {

    /**
     * Log tag for every Log.d call in this class, including the ones in the debug listeners set up
     * in init.
     */
    private static final String TAG = "SPXBase Adjust";

    /**
     * Set by getInstance on first use; because it is public and not final, code elsewhere can also
     * read or replace it directly without going through getInstance.
     */
    public static SAdjust instance;

    /**
     * Read after the enable checks, so an event whose flag is off is not reported in test mode
     * either; the test path returns before any AdjustEvent is built.
     */
    public boolean testMode = false;
    /**
     * These four values are passed unchanged as the first four arguments of every
     * TestUtil.sendEventRequest call and stay null until setTestConfig runs.
     */
    public String testAppId;
    public String testAppVersion;
    public String testDeviceId;
    public String testUserId;

    /**
     * Sent as the version parameter on every event; before setVersionConfig runs it is a null
     * reference, which the test string shows as the text null.
     */
    public String version;
    public String abTestGroupId;
    /**
     * Sent as isdebug on every event. init and setVersionConfig both overwrite it and the later
     * call wins, but only init picks the Adjust environment and log level, so a later change
     * affects the parameter and nothing else.
     */
    public boolean debug;
    /**
     * Starts as the four-letter text null rather than a null reference, so account_uid carries
     * that text until setAccountUid replaces it.
     */
    public String accountUid = "null";
    /**
     * All five enable flags default to true, so every event is reported until a setter turns one
     * off. fillEnabled only suppresses fills that were never shown, blockFailEnabled gates
     * trackBlockAllFail, timeoutEnabled gates both timeout methods, fbEnabled gates the two Fb
     * methods and readyEnabled gates trackAdCheckReady.
     */
    public boolean fillEnabled = true;
    public boolean blockFailEnabled = true;
    public boolean timeoutEnabled = true;
    public boolean fbEnabled = true;
    public boolean readyEnabled = true;

    /**
     * Forwards activity resume and pause to Adjust and leaves the other lifecycle callbacks empty;
     * the private constructor means only init can create one.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Fires for every activity of the application, not just the one passed to init,
            // because the callbacks are registered on the Application.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // Each activity pause reaches Adjust, so moving from one activity to another shows up
            // as a pause followed by a resume.
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    }

    /**
     * Lazily creates the shared tracker. The outer null check skips the lock once the instance
     * exists; the inner check, run under the class lock, stops two threads that both saw null from
     * each creating their own instance.
     */
    public static SAdjust getInstance() {
        if (instance == null){
            synchronized (SAdjust.class) {
                if (instance == null) {
                    instance = new SAdjust();
                }
            }
        }
        return instance;
    }

    /**
     * Starts Adjust and uses the activity only for its application context and its Application.
     * The app token is read from BaseConfig under the key sphinx.ads.sdk.key.adjust.
     */
    public void init(Activity activity, boolean isDebug){
        debug = isDebug;
        String appToken = BaseConfig.getConfigValue("sphinx.ads.sdk.key.adjust");
        // Example: isDebug true sends traffic to the sandbox environment, and false sends it to
        // production.
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX: AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, environment);
        // Debug builds get verbose Adjust logs plus four listeners that write each success or
        // failure to the log and do nothing else.
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                    Log.d(TAG,"onFinishedEventTrackingSucceeded:" + adjustEventSuccess.toString());
                }
            });
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                    Log.d(TAG,"onFinishedEventTrackingFailed:" + adjustEventFailure.toString());
                }
            });
            config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                    Log.d(TAG,"onFinishedSessionTrackingSucceeded:" + adjustSessionSuccess.toString());
                }
            });
            config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                    Log.d(TAG,"onFinishedSessionTrackingFailed:" + adjustSessionFailure.toString());
                }
            });
        }else{
            // Outside debug, Adjust's own logging is silenced and no listeners are attached.
            config.setLogLevel(LogLevel.SUPRESS);
        }

       // Every config setter above has to run before this call, because this is where the config
       // is handed to Adjust.
       Adjust.onCreate(config);
       // Marks the app as in the foreground right away instead of waiting for the next activity
       // resume that the callbacks registered below would report.
       Adjust.onResume();

        Application app = activity.getApplication();
        // Registered after Adjust.onCreate, so Adjust has already been started when the first
        // forwarded resume or pause arrives.
        app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        Log.d(TAG, "init adjust sdk debug:"+isDebug);
    }

    /**
     * Stores the values sent as version, ab_test_group_id and isdebug on later events and logs
     * them joined by slashes; the debug value replaces the one init stored.
     */
    public void setVersionConfig(String version, String abTestGroupId, boolean isDebug){
        this.version = version;
        this.abTestGroupId = abTestGroupId;
        this.debug = isDebug;
        Log.d(TAG, "Adjust Config:"+this.version+"/"+this.abTestGroupId+"/"+this.debug);
    }

    /**
     * The value goes out as account_uid from the next track call on. Passing null replaces the
     * default text with a null reference, which the test strings still print as null.
     */
    public void setAccountUid(String accountUid){
        this.accountUid = accountUid;
    }

    /**
     * Turning isTest on sends every later track call to TestUtil using these app, version, device
     * and user values.
     */
    public void setTestConfig(boolean isTest, String appId, String appVersion, String deviceId, String userId){
        this.testMode = isTest;
        this.testAppId = appId;
        this.testAppVersion = appVersion;
        this.testDeviceId = deviceId;
        this.testUserId = userId;
    }

    /**
     * When off, trackAdFill returns only for fills whose everShow is false; fills with everShow
     * true are still reported.
     */
    public void setFillEnabled(boolean enabled){
        this.fillEnabled = enabled;
    }

    /**
     * When off, trackBlockAllFail returns before it even logs.
     */
    public void setBlockFailEnabled(boolean enabled){
        this.blockFailEnabled = enabled;
    }

    /**
     * One switch for both trackAdTimeout and trackAdTimeout2nd.
     */
    public void setTimeoutEnabled(boolean enabled){
        this.timeoutEnabled = enabled;
    }

    /**
     * One switch for both trackFbNofillAnalysis and trackFbLoadCounter.
     */
    public void setFbEnabled(boolean enabled){
        this.fbEnabled = enabled;
    }

    /**
     * When off, trackAdCheckReady returns before logging, so nothing at all is recorded.
     */
    public void setReadyEnabled(boolean enabled){
        this.readyEnabled = enabled;
    }

    public void onActivityReady(Activity activity){

    }

    /**
     * Reports user_alive with only the five common values. Example in test mode with debug false,
     * version 1.2, group A and no account set:
     * isdebug:false|sdk_version:...|version:1.2|ab_test_group_id:A|account_uid:null, where the
     * dots stand for whatever getSdkVersion returns.
     */
    public void trackUserAlive(){
        Log.d(TAG, "userAlive()");
        if (testMode){
            // The test string repeats by hand the five parameters that createEvent adds on the
            // Adjust path, with the same keys and in the same order.
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+ SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            TestUtil.sendEventRequest(testAppId, testAppVersion, testDeviceId, testUserId, "user_alive",eventParam);
            return;
        }
        // createEvent already adds the five common parameters, so nothing more is added for this
        // event.
        AdjustEvent event = createEvent("user_alive");
        sendEvent(event);
    }

    /**
     * Same path as trackUserAlive, under the event name user_active.
     */
    public void trackUserActive(){
        Log.d(TAG, "userActive()");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "user_active",eventParam);
            return;
        }
        AdjustEvent event = createEvent("user_active");
        sendEvent(event);
    }

    /**
     * Same path as trackUserAlive, under offline_mode, with no extra values.
     */
    public void trackOfflineMode(){
        Log.d(TAG, "offlineMode()");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "offline_mode",eventParam);
            return;
        }
        AdjustEvent event = createEvent("offline_mode");
        sendEvent(event);
    }

    /**
     * Same path as trackUserAlive, under video_to_image.
     */
    public void trackVideoToImage(){
        Log.d(TAG, "videoToImage()");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "video_to_image",eventParam);
            return;
        }
        AdjustEvent event = createEvent("video_to_image");
        sendEvent(event);
    }

    /**
     * Same path as trackUserAlive, under network_retry.
     */
    public void trackNetworkRetry(){
        Log.d(TAG, "networkRetry()");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "network_retry",eventParam);
            return;
        }
        AdjustEvent event = createEvent("network_retry");
        sendEvent(event);
    }

    /**
     * Reports ad_display_finish with an ad type code plus display, network and placement ids,
     * which are sent as given. type must not be null because equals is called on it.
     * REWARDED_VIDEO maps to 1 and every other value maps to 2, including other casings such as
     * rewarded_video.
     */
    public void trackAdDisplayFinish(String type, String displayId, String network, String placementId){
        Log.d(TAG, "adDisplayFinish("+type+","+displayId+","+network+","+placementId+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            // Example: type REWARDED_VIDEO gives ad_type:1, and INTERSTITIAL gives ad_type:2.
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:"+displayId;
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_display_finish",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_display_finish");
        // The event-specific parameters are added after createEvent's five common ones and use the
        // same keys as the test string.
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", displayId);
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        sendEvent(event);
    }

    /**
     * Reports request_no_display, which carries only the ad type code on top of the common values.
     */
    public void trackRequestNoDisplay(String type){
        Log.d(TAG, "requestNoDisplay("+type+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "request_no_display",eventParam);
            return;
        }
        AdjustEvent event = createEvent("request_no_display");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        sendEvent(event);
    }

    /**
     * Reports ad_request for an ad type. The test string sends the display, network and placement
     * ids as the literal text null.
     */
    public void trackAdRequest(String type, String placement){
        Log.d(TAG, "adRequest("+type+","+placement+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:null";
            eventParam += "|ad_placement_id:null";
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_request",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_request");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", placement);
        // The literal text null is sent here, not a null reference.
        event.addCallbackParameter("ad_network_id", "null");
        event.addCallbackParameter("ad_placement_id", "null");
        sendEvent(event);
    }

    /**
     * Reports ad_check_ready with network, placement and the ready flag as 1 or 0; readyEnabled is
     * checked first, before the log line.
     */
    public void trackAdCheckReady(String type, String network, String placement, boolean ready){
        if (!this.readyEnabled){
            return;
        }
        Log.d(TAG, "adCheckReady("+type+","+network+","+placement+","+ready+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+ SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placement;
            // Example: ready true gives ready:1, and false gives ready:0.
            eventParam += "|ready:"+(ready?"1":"0");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_check_ready",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_check_ready");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placement);
        event.addCallbackParameter("ready", ready?"1":"0");
        sendEvent(event);
    }

    /**
     * Takes the same parameters and builds the same payload as trackAdDisplayFinish, but under the
     * event name ad_display.
     */
    public void trackAdDisplay(String type, String displayId, String network, String placementId){
        Log.d(TAG, "adDisplay("+type+","+displayId+","+network+","+placementId+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:"+displayId;
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_display",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_display");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", displayId);
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        sendEvent(event);
    }

    /**
     * Reports rtb_event. The event argument is sent as the rtb_event parameter, while the Adjust
     * event name is always rtb_event; bid and cpm are already strings and pass through unchanged.
     */
    public void trackRtbEvent(String type, String event, String network, String bid, String cpm){
        Log.d(TAG, "rtbEvent("+type+","+event+","+network+","+bid+","+cpm+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_network_id:"+network;
            eventParam += "|rtb_event:"+event;
            eventParam += "|rtb_bid:"+bid;
            eventParam += "|rtb_cpm:"+cpm;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "rtb_event",eventParam);
            return;
        }
        // Named adjustEvent because the parameter called event already holds the value sent as
        // rtb_event.
        AdjustEvent adjustEvent = createEvent("rtb_event");
        adjustEvent.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        adjustEvent.addCallbackParameter("ad_network_id", network);
        adjustEvent.addCallbackParameter("rtb_event", event);
        adjustEvent.addCallbackParameter("rtb_bid", bid);
        adjustEvent.addCallbackParameter("rtb_cpm", cpm);
        sendEvent(adjustEvent);
    }

    /**
     * Reports ad_fill, with everShow sent as ad_result 1 or 0.
     */
    public void trackAdFill(String type, String network, String placementId, boolean everShow, double cpm){
        // Returns only when the fill was never shown and fillEnabled is off. With everShow true
        // and fillEnabled false the event is still sent, and with everShow false and fillEnabled
        // true it is sent too.
        if (!everShow && !this.fillEnabled){
            return;
        }
        Log.d(TAG, "adFill("+type+","+network+","+placementId+","+everShow+","+cpm+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|ad_result:"+(everShow?"1":"0");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_fill",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_fill");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", "null");
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        event.addCallbackParameter("ad_result", everShow?"1":"0");
        // cpm is sent only on the Adjust path and is turned into text by concatenation, so 1.5
        // becomes 1.5 and 0 becomes 0.0.
        event.addCallbackParameter("ad_cpm", ""+cpm);
        sendEvent(event);
    }

    /**
     * Reports ad_timeout with a fixed display id of null and validTime as ad_result 1 or 0; the
     * whole call, log line included, is skipped when timeoutEnabled is off.
     */
    public void trackAdTimeout(String type, String network, String placementId, boolean validTime){
        if (!this.timeoutEnabled){
            return;
        }
        Log.d(TAG, "adTimeout("+type+","+network+","+placementId+","+validTime+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|ad_result:"+(validTime?"1":"0");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_timeout",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_timeout");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", "null");
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        event.addCallbackParameter("ad_result", validTime?"1":"0");
        sendEvent(event);
    }

    /**
     * Builds the same parameters as trackAdTimeout, sends them under the event name ad_timeout_2nd
     * and uses the same timeoutEnabled switch.
     */
    public void trackAdTimeout2nd(String type, String network, String placementId, boolean validTime){
        if (!this.timeoutEnabled){
            return;
        }
        Log.d(TAG, "adTimeout2nd("+type+","+network+","+placementId+","+validTime+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|ad_result:"+(validTime?"1":"0");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "ad_timeout_2nd",eventParam);
            return;
        }
        AdjustEvent event = createEvent("ad_timeout_2nd");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", "null");
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        event.addCallbackParameter("ad_result", validTime?"1":"0");
        sendEvent(event);
    }

    /**
     * Reports fix_display with display, network and placement ids; top is sent under the key
     * show_to_load, 1 for true and 0 for false.
     */
    public void trackFixDisplay(String type, String displayId, String network, String placementId, boolean top){
        Log.d(TAG, "fixDisplay("+type+","+displayId+","+network+","+placementId+","+top+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:"+displayId;
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|show_to_load:"+(top?"1":"0");
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "fix_display",eventParam);
            return;
        }
        AdjustEvent event = createEvent("fix_display");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", displayId);
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        event.addCallbackParameter("show_to_load", top?"1":"0");
        sendEvent(event);
    }

    /**
     * Reports block_all_fail with the block id and failure count as decimal text; for example
     * blockId 3 and failTimes 5 give block_id 3 and fail_times 5.
     */
    public void trackBlockAllFail(String type, int blockId, int failTimes){
        if (!this.blockFailEnabled){
            return;
        }
        Log.d(TAG, "blockAllFail("+type+","+blockId+","+failTimes+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|block_id:"+blockId;
            eventParam += "|fail_times:"+failTimes;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "block_all_fail",eventParam);
            return;
        }
        AdjustEvent event = createEvent("block_all_fail");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("block_id", ""+blockId);
        event.addCallbackParameter("fail_times", ""+failTimes);
        sendEvent(event);
    }

    // Only reported in test mode; nothing is sent to Adjust.
    public void trackLayerFill(String type, String network, String placementId, int consecutiveFail, int cumulativeFail, String subStatus){
        // Outside test mode this log line is all the method does.
        Log.d(TAG, "layerFill("+type+","+network+","+placementId+","+consecutiveFail+","+cumulativeFail+","+subStatus+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|consecutive_fail:"+consecutiveFail;
            eventParam += "|cumulative_fail:"+cumulativeFail;
            eventParam += "|sub_status:"+subStatus;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "layer_fill",eventParam);
            return;
        }
    }

    /**
     * Reports fb_nofill_analysis with block id, weight, the block flag, the error code and message
     * as given, and the repeat and total failure counts; when fbEnabled is off it returns with no
     * log.
     */
    public void trackFbNofillAnalysis(String type, String network, String placementId, int blockId, int weight, boolean block, String errCode, String errMsg, int repeatFail, int fail){
        if (!this.fbEnabled){
            return;
        }
        Log.d(TAG, "FBNofillAnalysis("+type+","+network+","+placementId+","+blockId+","+weight+","+block+","+errCode+","+errMsg+","+repeatFail+","+fail+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|block_id:"+blockId;
            eventParam += "|weight:"+weight;
            // The block flag is sent under the key sleep_result, and fail goes out as total_fail.
            eventParam += "|sleep_result:"+(block?"1":"0");
            eventParam += "|error_code:"+errCode;
            eventParam += "|error_message:"+errMsg;
            eventParam += "|repeat_fail:"+repeatFail;
            eventParam += "|total_fail:"+fail;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "fb_nofill_analysis",eventParam);
            return;
        }
        AdjustEvent event = createEvent("fb_nofill_analysis");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", "null");
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        // Integer values become text by concatenation, so weight 20 is sent as 20.
        event.addCallbackParameter("block_id", ""+blockId);
        event.addCallbackParameter("weight", ""+weight);
        event.addCallbackParameter("sleep_result", block?"1":"0");
        event.addCallbackParameter("error_code", errCode);
        event.addCallbackParameter("error_message", errMsg);
        event.addCallbackParameter("repeat_fail", ""+repeatFail);
        event.addCallbackParameter("total_fail", ""+fail);
        sendEvent(event);
    }

    /**
     * Reports fb_load_counter with network, placement, block id and weight, using a fixed display
     * id of null.
     */
    public void trackFbLoadCounter(String type, String network, String placementId, int blockId, int weight){
        if (!this.fbEnabled){
            return;
        }
        Log.d(TAG, "FBLoadCounter("+type+","+network+","+placementId+","+blockId+","+weight+")");
        if (testMode){
            String eventParam = "";
            eventParam += "isdebug:"+(debug?"true":"false");
            eventParam += "|sdk_version:"+SphinxAdsBase.getInstance().getSdkVersion();
            eventParam += "|version:"+this.version;
            eventParam += "|ab_test_group_id:"+this.abTestGroupId;
            eventParam += "|account_uid:"+this.accountUid;
            eventParam += "|ad_type:"+(type.equals("REWARDED_VIDEO")?"1":"2");
            eventParam += "|ad_display_id:null";
            eventParam += "|ad_network_id:"+network;
            eventParam += "|ad_placement_id:"+placementId;
            eventParam += "|block_id:"+blockId;
            eventParam += "|weight:"+weight;
            TestUtil.sendEventRequest(testAppId,testAppVersion, testDeviceId, testUserId, "fb_load_counter",eventParam);
            return;
        }
        AdjustEvent event = createEvent("fb_load_counter");
        event.addCallbackParameter("ad_type", (type.equals("REWARDED_VIDEO")?"1":"2"));
        event.addCallbackParameter("ad_display_id", "null");
        event.addCallbackParameter("ad_network_id", network);
        event.addCallbackParameter("ad_placement_id", placementId);
        event.addCallbackParameter("block_id", ""+blockId);
        event.addCallbackParameter("weight", ""+weight);
        sendEvent(event);
    }

    /**
     * Returns the network from the attribution Adjust currently holds, or null when Adjust returns
     * no attribution, so callers must handle null.
     */
    public String getAttributionNetwork(){
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null){
            return null;
        }else{
            return attribution.network;
        }
    }

    /**
     * Every Adjust-path track method ends here, and being final it cannot be overridden to send
     * events another way.
     */
    public final void sendEvent(AdjustEvent event){
        Adjust.trackEvent(event);
    }

    // Uses the configured token for the event, or the event name itself when none is configured.
    public final AdjustEvent createEvent(String event){
        // Example: user_alive looks up sphinx.adjust.event.user_alive. If that key is missing, the
        // event is built with user_alive itself as its token and a log line records the miss.
        String adjustEventToken = BaseConfig.getConfigValue("sphinx.adjust.event."+event);
        if (adjustEventToken == null){
            Log.d(TAG, "AdjustEvent Token not find:"+event);
        }else{
            event = adjustEventToken;
        }
        AdjustEvent adjustEvent = new AdjustEvent(event);
        // These five common parameters match the first five fields of the test strings key for
        // key, so both paths report the same base data.
        adjustEvent.addCallbackParameter("isdebug", debug?"true":"false");
        adjustEvent.addCallbackParameter("sdk_version", SphinxAdsBase.getInstance().getSdkVersion());
        adjustEvent.addCallbackParameter("version", this.version);
        adjustEvent.addCallbackParameter("ab_test_group_id", this.abTestGroupId);
        adjustEvent.addCallbackParameter("account_uid", this.accountUid);
        return adjustEvent;
    }
}
