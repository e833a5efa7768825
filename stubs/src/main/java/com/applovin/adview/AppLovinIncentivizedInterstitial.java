/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /**
     * Reports, each later on the main thread and in this order: adDisplayed, videoPlaybackBegan,
     * videoPlaybackEnded(ad, 100, true), userRewardVerified, adHidden. No click is ever reported.
     * A null listener is skipped.
     */
    public void show(final AppLovinAd ad, Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (displayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayListener.adDisplayed(ad);
                }
            });
        }
        if (playbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.videoPlaybackBegan(ad);
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This always reports a full view, while AppLovin reports the share actually
                    // watched.
                    playbackListener.videoPlaybackEnded(ad, 100, true);
                }
            });
        }
        if (rewardListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The reward is always verified with an empty map, while AppLovin may call
                    // userOverQuota, userRewardRejected or validationRequestFailed instead.
                    rewardListener.userRewardVerified(ad, Collections.<String, String>emptyMap());
                }
            });
        }
        if (displayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayListener.adHidden(ad);
                }
            });
        }
    }
}
