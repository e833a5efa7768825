/*
 * Sets up one of three ad facades, chosen once from the intent's "facade" extra, and runs it
 * through the same steps. The steps are init (configure for the mixed facade), an optional
 * test-mode switch on the shared SphinxAdsBase, one call per network name, then registering itself
 * as listener and start. Every later query and show method branches on the same string, so
 * onCreate must have run before any of them is called. The listener callbacks feed two public
 * fields, initialized and closed, which a driver polls to learn when the SDK is up and how many
 * ads have been closed.
 */
package com.belralix.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.mixed.SphinxAdsMixed;
import com.belralix.ads.mixed.listener.MixedListener;
import com.belralix.ads.rtb.SphinxAdsRTB;
import com.belralix.ads.rtb.listener.RTBListener;
import com.belralix.ads.waterfall.SphinxAdsWaterfall;
import com.belralix.ads.waterfall.listener.WaterfallListener;

/**
 * An app's activity. It sets up the facade named by the intent's "facade" extra (waterfall, rtb or
 * mixed) with its settings asset demo_app.ads, whose config server is the replacement on
 * 127.0.0.1. The "testServer" extra turns on test mode, the "offline" extra the offline config.
 */
public class ExampleActivity extends Activity implements WaterfallListener, RTBListener, MixedListener {
    /**
     * Passed to whichever facade is chosen, and to configureAdapters in test mode.
     */
    public static final String APP_ID = "demo_app";
    public static final String APP_SECRET = "demo_secret";
    public static final String APP_VERSION = "1.0.0";
    /**
     * Each name is handed, in this order, to the chosen facade after init and before start.
     */
    public static final String[] NETWORKS = {"facebook", "applovin", "AdWords", "ironsource", "Unity_Ads", "Vungle", "TapJoy"};

    /**
     * Any value other than waterfall or rtb selects the mixed facade in every branch. The intent
     * must carry this extra, since onCreate calls equals on it directly.
     */
    public String facade;
    /**
     * Set by onSdkInitialized and polled by a driver together with the two ready checks.
     */
    public boolean initialized;
    /**
     * Counts onClosed calls, so a driver can wait for each show in turn by waiting for 1, then 2.
     */
    public int closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facade = getIntent().getStringExtra("facade");
        // Only the waterfall and mixed facades take this flag; the rtb init has no such parameter.
        boolean offline = getIntent().getBooleanExtra("offline", false);
        String testServer = getIntent().getStringExtra("testServer");
        if (facade.equals("waterfall")) {
            SphinxAdsWaterfall.getInstance().init(this, APP_ID, APP_SECRET, APP_VERSION, offline, true);
        } else if (facade.equals("rtb")) {
            SphinxAdsRTB.getInstance().init(this, APP_ID, APP_VERSION, true);
        } else {
            SphinxAdsMixed.getInstance().configure(this, APP_ID, APP_SECRET, APP_VERSION, offline, true);
        }
        // Test mode is switched on after the facade's init, on the shared base, with the
        // testServer value as the address. Without the extra nothing is changed.
        if (testServer != null) {
            SphinxAdsBase.getInstance().configureAdapters(true, APP_ID, APP_VERSION, "example-device", "example-user", testServer);
        }
        // Runs after init and before start for all three facades. Mixed takes each name through
        // setUserId, the other two through setAppKey.
        for (String network : NETWORKS) {
            if (facade.equals("waterfall")) {
                SphinxAdsWaterfall.getInstance().setAppKey(network);
            } else if (facade.equals("rtb")) {
                SphinxAdsRTB.getInstance().setAppKey(network);
            } else {
                SphinxAdsMixed.getInstance().setUserId(network);
            }
        }
        if (facade.equals("waterfall")) {
            SphinxAdsWaterfall.getInstance().setListener(this).start();
        } else if (facade.equals("rtb")) {
            // Only the rtb facade gets per-network ids here, for three of the seven names.
            // setListener and start end the same chain.
            SphinxAdsRTB.getInstance().setAdapterPlacementId("facebook", "fb_rtb_video", "fb_rtb_inter")
                    .setAdapterPlacementId("applovin", "al_rtb_video", "al_rtb_inter")
                    .setAdapterPlacementId("TapJoy", "tj_rtb_video", "tj_rtb_inter")
                    .setListener(this).start();
        } else {
            SphinxAdsMixed.getInstance().setListener(this).start();
        }
    }

    public boolean isRewardedReady() {
        if (facade.equals("waterfall")) return SphinxAdsWaterfall.getInstance().isRewardedVideoReady();
        if (facade.equals("rtb")) return SphinxAdsRTB.getInstance().isRewardedReady();
        // For mixed, rewarded readiness comes from canShowRewarded; the other two have an is-ready
        // method.
        return SphinxAdsMixed.getInstance().canShowRewarded();
    }

    public boolean isInterstitialReady() {
        if (facade.equals("waterfall")) return SphinxAdsWaterfall.getInstance().isInterstitialReady();
        if (facade.equals("rtb")) return SphinxAdsRTB.getInstance().isInterstitialReady();
        return SphinxAdsMixed.getInstance().isInterstitialReady();
    }

    /**
     * Joins the rewarded and interstitial values with one space. Waterfall and mixed give ad ids,
     * rtb gives status values.
     */
    public String status() {
        if (facade.equals("waterfall")) return SphinxAdsWaterfall.getInstance().getRewardedVideoAdId() + " " + SphinxAdsWaterfall.getInstance().getInterstitialAdId();
        if (facade.equals("rtb")) return SphinxAdsRTB.getInstance().getRewardedStatus() + " " + SphinxAdsRTB.getInstance().getInterstitialStatus();
        return SphinxAdsMixed.getInstance().getRewardedAdId() + " " + SphinxAdsMixed.getInstance().getInterstitialAdId();
    }

    public void showRewardedVideo(String placement) {
        if (facade.equals("waterfall")) SphinxAdsWaterfall.getInstance().showRewardedVideo(placement);
        else if (facade.equals("rtb")) SphinxAdsRTB.getInstance().showRewardedVideo(placement);
        else SphinxAdsMixed.getInstance().showRewarded(placement);
    }

    public void showInterstitial(String placement) {
        // The waterfall facade shows a finished interstitial through setPlacement.
        if (facade.equals("waterfall")) SphinxAdsWaterfall.getInstance().setPlacement(placement);
        else if (facade.equals("rtb")) SphinxAdsRTB.getInstance().showInterstitial(placement);
        else SphinxAdsMixed.getInstance().showInterstitial(placement);
    }

    @Override
    public void onSdkInitialized() {
        initialized = true;
        System.out.println("onSdkInitialized");
    }

    @Override
    public void onClosed(String placement, String network, String adType, String placementId, boolean dismissed) {
        // Counts every close, whether dismissed is true or false.
        closed++;
        System.out.println("onClosed(" + placement + "," + network + "," + adType + "," + placementId + "," + dismissed + ")");
    }

    @Override
    public void onRewarded(String placement, String network, String adType, String placementId) {
        // Only prints; a driver learns that a show has ended from the closed count, not from this.
        System.out.println("onRewarded(" + placement + "," + network + "," + adType + "," + placementId + ")");
    }
}
