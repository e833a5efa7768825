/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded video ad. Every callback is posted to the main thread, never made inside the call.
 * A load of a non-empty placement id succeeds; an empty one fails with 1001 "No Fill".
 * show() reports the impression, then completed (the reward), then closed. A destroyed ad calls
 * back no more.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        // The config's bid is never read here, while Facebook loads the ad that the bid names.
        listener = config.listener;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (placementId != null && placementId.length() > 0) {
                    loaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, new AdError(1001, "No Fill"));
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
        // Nothing is played. The reward and close come on later main-loop turns whether or not
        // anyone watches, while Facebook's follow the real video.
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onRewardedVideoCompleted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onRewardedVideoClosed();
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

    public class RewardedVideoLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
