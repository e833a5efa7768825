/*
 * Picks the test controller for an ad format. The anonymous subclass from create compares adFormat
 * exactly and passes app id, app key, device id, user id, placement name, network, activity and
 * listener, in that order, to the interstitial or rewarded video test controller.
 */
package com.belralix.ads.base.adapter.test;

import android.app.Activity;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;

/**
 * Factory to return a Test Ad Controller
 */
public abstract class TestAdControllerFactory {

	/**
	 * Simple factory to return the right TestAd Controller depending on Ad Format.
	 **/
	public static TestAdControllerFactory create() {
		return new TestAdControllerFactory() {
			@Override
			public AdapterController createController(String appId, String appKey, String deviceId, String userId, String placementName, String network, String adFormat, Activity activity, ControllerListener listener) {

				if (adFormat.equals("INTERSTITIAL")) {
					return new TestInterstitialAdController(appId, appKey, deviceId, userId, placementName, network, activity, listener);
				} else if (adFormat.equals("REWARDED_VIDEO")) {
					return new TestRewardedVideoAdController(appId, appKey, deviceId, userId, placementName, network, activity, listener);
				} else {
					// Any other format ends here. A null adFormat throws a NullPointerException
					// from equals before this point.
					throw new IllegalStateException("Ad Format not matched by Test controller");
				}
			}
		};
	}

	public abstract AdapterController createController(String appId, String appKey, String deviceId, String userId, String placementName, String network, String adFormat, Activity activity, ControllerListener listener);
}
