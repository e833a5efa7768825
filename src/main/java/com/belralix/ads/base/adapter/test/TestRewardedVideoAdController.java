/*
 * Runs a rewarded video flow through TestUtil.sendLoadRequest. The TestListener result sets state
 * to READY or FAILED and sends onLoaded or onLoadFailed. loadAdAsync sends a "Waterfall" request
 * with empty auction data, and loadAdWithBidAsync sends an "RTB" request with the given auction
 * data. Both are posted to the UI thread once state is LOAD. showAdAsync later runs showIfReady on
 * the UI thread, which sends the open, close and reward events together.
 */
package com.belralix.ads.base.adapter.test;

import android.app.Activity;

import com.belralix.ads.base.TestUtil;
import com.belralix.ads.base.Util;
import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.TestListener;

/**
 * Test ad controller, requesting a test ad through TestUtil and sending back the resulting state as an event.
 */
public class TestRewardedVideoAdController implements AdapterController {

	private Activity activity;
	private ControllerListener listener;
	private String state;
	private String placementName;
	private String errorCode;
	private String errorMessage;
	private String appId;
	private String appKey;
	private String deviceId;
	private String userId;
	private String network;
	/**
	 * The device description is computed once from the application context in the constructor and
	 * reused for every load request.
	 */
	private String deviceInfo;

	public TestRewardedVideoAdController(String appId, String appKey, String deviceId, String userId, String placementName, String network, Activity activity, ControllerListener listener) {
		this.activity = activity;
		activity.getApplicationContext();
		this.listener = listener;
		this.state = "NULL";
		this.placementName = placementName;

		this.appId = appId;
		this.appKey = appKey;
		this.deviceId = deviceId;
		this.userId = userId;
		this.deviceInfo = Util.getDeviceInfo(activity.getApplicationContext());

		this.network = network;

	}

	private void showIfReady() {
		// Goes from READY straight to NULL and sends all three events in one pass, with onRewarded
		// last. state never becomes SHOW, so isShowing stays false and dismissAd sends nothing.
		if (state.equals("READY")) {
			state = "NULL";
			listener.onOpened(placementName);
			listener.onClosed(placementName, false);
			listener.onRewarded(placementName);
		}
	}

	public boolean isShowing() {
		return state.equals("SHOW");
	}

	@Override
	public boolean isReady() {
		return state.equals("READY");
	}


	@Override
	public boolean isLoading() {
		return state.equals("LOAD");
	}

	private void requestWaterfall(String placementId) {

		// The constructor's placementName and the placementId argument travel as separate values.
		// An empty string fills the auction data position for this non-bid path.
		TestUtil.sendLoadRequest(deviceInfo, appId, appKey, deviceId, userId, placementName, network, "Waterfall", "RewardedVideo", placementId, "", new TestListener() {
			@Override
			public void onTestResult(boolean success, String errorCode, String errorMessage) {
				if (success) {
					state = "READY";
					listener.onLoaded(placementName);
				} else {
					state = "FAILED";
					// The callback's own errorCode and errorMessage hide the fields, so the outer
					// instance is named to store them for the getters.
					TestRewardedVideoAdController.this.errorCode = errorCode;
					TestRewardedVideoAdController.this.errorMessage = errorMessage;
					listener.onLoadFailed(placementName, errorCode, errorMessage);
				}
			}
		});
	}

	private void requestRtb(String placementId, String auctionData) {

		// Same as the waterfall path except for the "RTB" mode and the auction data passed through
		// unchanged.
		TestUtil.sendLoadRequest(deviceInfo, appId, appKey, deviceId, userId, placementName, network, "RTB", "RewardedVideo", placementId, auctionData, new TestListener() {
			@Override
			public void onTestResult(boolean success, String errorCode, String errorMessage) {
				if (success) {
					state = "READY";
					listener.onLoaded(placementName);
				} else {
					state = "FAILED";
					TestRewardedVideoAdController.this.errorCode = errorCode;
					TestRewardedVideoAdController.this.errorMessage = errorMessage;
					listener.onLoadFailed(placementName, errorCode, errorMessage);
				}
			}
		});
	}


	@Override
	public void loadAdAsync(final String placementId) {
		// Clearing the old error and setting LOAD before posting makes isLoading true right away,
		// before the UI thread runs the request.
		errorCode = null;
		errorMessage = null;
		state = "LOAD";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestWaterfallOnUiThread(TestRewardedVideoAdController.this, placementId);
			}
		});
	}

	@Override
	public void loadAdWithBidAsync(final String placementId, final String auctionData) {
		errorCode = null;
		errorMessage = null;
		state = "LOAD";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestRtbOnUiThread(TestRewardedVideoAdController.this, placementId, auctionData);
			}
		});
	}

	/**
	 * Mediation name and adapter version are accepted but not stored or used by this controller.
	 */
	@Override
	public void setMediationName(String mediationName) {
	}

	@Override
	public void setAdapterVersion(String adapterVersion) {
	}

	/**
	 * Static helpers run by the posted Runnables; each one only forwards to the matching private
	 * request method.
	 */
	private static void requestWaterfallOnUiThread(TestRewardedVideoAdController testRewardedVideoAdController, String placementId) {
		testRewardedVideoAdController.requestWaterfall(placementId);
	}

	private static void requestRtbOnUiThread(TestRewardedVideoAdController testRewardedVideoAdController, String placementId, String auctionData) {
		testRewardedVideoAdController.requestRtb(placementId, auctionData);
	}


	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public boolean isFailed() {
		return state.equals("FAILED");
	}

	@Override
	public String getState() {
		return state;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	private static void showOnUiThread(TestRewardedVideoAdController testRewardedVideoAdController) {
		testRewardedVideoAdController.showIfReady();
	}


	@Override
	public void showAdAsync() {
		// If state is not READY when the posted task runs, including during LOAD or after FAILED,
		// nothing happens and no event is sent.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOnUiThread(TestRewardedVideoAdController.this);
			}
		});
	}

	@Override
	public void dismissAd() {
		if (isShowing()) {
			state = "NULL";
			listener.onClosed(placementName, true);
		}
	}


}
