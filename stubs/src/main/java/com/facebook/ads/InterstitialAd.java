/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Every callback is posted to the main thread, never made inside the call.
 * A load of a non-empty placement id succeeds; an empty one fails with 1001 "No Fill".
 * show() reports displayed, impression, then dismissed. A destroyed ad calls back no more.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        // The config's bid is never read here, while Facebook loads the ad that the bid names.
        listener = config.listener;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (placementId != null && placementId.length() > 0) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError(1001, "No Fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        // No click is ever reported here, while Facebook calls onAdClicked when the user taps.
        if (!isAdLoaded()) return;
        loaded = false;
        // Nothing is drawn. The three callbacks only follow on later main-loop turns, while
        // Facebook's come as the user sees and closes the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onLoggingImpression(InterstitialAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
