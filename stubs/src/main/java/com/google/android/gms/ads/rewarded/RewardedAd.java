/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a plain replacement so the library runs without the real SDK. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    // AdMob's no-fill error code.
    private static final int ERROR_CODE_NO_FILL = 3;
    // Show failure code used when the ad is not loaded or was already shown.
    private static final int ERROR_CODE_AD_REUSED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * A non-empty ad unit id loads (onRewardedAdLoaded), an empty one fails with no fill
     * (onRewardedAdFailedToLoad(3)), later on the main thread.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        // Fill hangs only on the ad unit id here, while the real SDK requests an ad and can fail
        // otherwise.
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports onRewardedAdOpened, onUserEarnedReward, then onRewardedAdClosed, each later on the
     * main thread; the ad is used up. Without a loaded ad, reports onRewardedAdFailedToShow instead.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED);
                }
            });
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This reward carries no type or amount.
                callback.onUserEarnedReward(new RewardItem());
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
