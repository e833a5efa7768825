/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a plain replacement so the library runs without the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    // AdMob's no-fill error code.
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * A non-empty ad unit id loads (onAdLoaded), an empty one fails with no fill (onAdFailedToLoad(3)),
     * later on the main thread.
     */
    public void loadAd(AdRequest request) {
        // A missing ad unit id just fails with no fill here, unlike the real SDK, which throws
        // IllegalStateException when loadAd comes before setAdUnitId.
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (adListener == null) {
                    return;
                }
                if (fill) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless loaded. Reports onAdOpened, then onAdClosed, each later on the main thread;
     * the ad is used up.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // No ad is displayed; only the callbacks are posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
