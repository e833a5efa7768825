package com.belralix.ads.base.gen;

/**
 * Network adapter and ad type string constants.
 */
public class Constants {

    // ========== Ad Network Adapters ==========
    
    public static final String ADAPTER_FACEBOOK = "facebook";
    /**
     * Each value is the literal adapter identifier. Casing differs from entry to entry and is part
     * of the value, so copy it exactly.
     */
    public static final String ADAPTER_ADMOB = "AdWords";
    public static final String ADAPTER_UNITY = "Unity_Ads";
    public static final String ADAPTER_VUNGLE = "Vungle";
    public static final String ADAPTER_APPLOVIN = "applovin";
    public static final String ADAPTER_CHARTBOOST = "Chartboost";
    public static final String ADAPTER_IRONSOURCE = "ironsource";
    public static final String ADAPTER_TAPJOY = "TapJoy";

    // ========== Ad Types ==========
    
    public static final String AD_TYPE_REWARDED_VIDEO = "REWARDED_VIDEO";
    /**
     * These match the literal type strings SphinxAdsMixed passes to getPartitions, getAdStatus and
     * getAdId.
     */
    public static final String AD_TYPE_INTERSTITIAL = "INTERSTITIAL";

    // ========== Operation Modes ==========
    
    /** RTB (Real-Time Bidding) mode */
    public static final String RTB_MODE = "RTB_MODE";
    
    /** MIXED mode (waterfall + RTB hybrid) */
    public static final String MIXED_MODE = "MIXED_MODE";
    
    /** WATERFALL mode */
    public static final String WATERFALL_MODE = "WATERFALL_MODE";

}
