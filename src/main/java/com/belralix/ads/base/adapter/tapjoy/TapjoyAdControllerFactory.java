/*
 * Picks the Tapjoy controller for an ad format. create returns an anonymous subclass whose
 * createController matches the format string exactly, with case, returning an interstitial
 * controller for "INTERSTITIAL" and a rewarded video controller for "REWARDED_VIDEO".
 */
package com.belralix.ads.base.adapter.tapjoy;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * Factory to return a Tapjoy Ad Controller
 */
public abstract class TapjoyAdControllerFactory {

	/**
	 * Simple resolving factory to return the right Tapjoy Controller depending on Ad Format.
	 **/
	public static TapjoyAdControllerFactory create() {
		return new TapjoyAdControllerFactory() {
			@Override
			public AdapterController createController(String placementName, String adFormat, Activity activity, ControllerListener listener) {

				if (adFormat.equals("INTERSTITIAL")) {
					return new TapjoyInterstitialAdController(placementName, activity, listener);
				} else if (adFormat.equals("REWARDED_VIDEO")) {
					return new TapjoyRewardedVideoAdController(placementName, activity, listener);
				} else {
					// Any other format ends here, including one that differs only in letter case;
					// a null adFormat fails earlier with a NullPointerException from equals.
					throw new IllegalStateException("Ad Format not matched by Tapjoy controller");
				}
			}
		};
	}

	public abstract AdapterController createController(String placementName, String adFormat, Activity activity, ControllerListener listener);
}
