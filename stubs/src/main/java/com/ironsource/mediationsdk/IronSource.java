/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk): a plain replacement so the library runs without the real SDK. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Demand-only mode: ads are loaded and shown by instance id, and every event goes to the one
 * listener set for its ad type, later on the main thread. A non-empty instance id always fills,
 * an empty one fails with 509 "No ads to show".
 */
public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    /** Lifecycle state, so a test can see onResume/onPause reach the SDK. */
    public static boolean resumed;

    private static final int NO_FILL_CODE = 509;
    private static final String NO_FILL_MESSAGE = "No ads to show";

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        // Starting always succeeds; demand-only mode has no init callback.
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Fill hangs only on a non-empty instance id here; the real SDK asks its networks
                // and can fail for a set id.
                if (instanceId == null || instanceId.isEmpty()) {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill());
                    }
                    return;
                }
                readyInterstitials.add(instanceId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdShowFailed(instanceId, noFill());
                    }
                }
            });
            return;
        }
        // Nothing is displayed and no click is ever reported, so this stub never calls
        // onInterstitialAdClicked.
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdOpened(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdClosed(instanceId);
                }
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                // As with interstitials, only an empty or null instance id fails; any other id
                // fills at once.
                if (instanceId == null || instanceId.isEmpty()) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, noFill());
                    }
                    return;
                }
                readyRewardedVideos.add(instanceId);
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (!readyRewardedVideos.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, noFill());
                    }
                }
            });
            return;
        }
        // Nothing is displayed, the reward always comes between opened and closed, and no click
        // event is ever posted.
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
                }
            }
        });
    }

    private static IronSourceError noFill() {
        return new IronSourceError(NO_FILL_CODE, NO_FILL_MESSAGE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
