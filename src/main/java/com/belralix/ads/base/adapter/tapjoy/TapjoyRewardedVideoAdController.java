/*
 * Drives one Tapjoy rewarded video placement through a string state of NULL, LOAD, READY, FAILED
 * and SHOW, and reports each step to a ControllerListener. The load methods set LOAD and post the
 * SDK request to the UI thread, and the SDK answers through TJPlacementListener. showAdAsync shows
 * the stored placement on the UI thread. When the SDK reports the dismiss, the controller sends
 * onClosed and then asks for the currency balance, and only that balance answer produces
 * onRewarded. Every listener event carries the placementName given to the constructor.
 */
package com.belralix.ads.base.adapter.tapjoy;

import android.app.Activity;
import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tapjoy Rewarded Video Ad Controller
 */
public class TapjoyRewardedVideoAdController implements AdapterController, TJPlacementListener {
	private Activity activity;
	private ControllerListener listener;
	private String state;
	private String placementName;
	/**
	 * Holds the placement from the latest request. showIfReady sets it to null once shown, so
	 * repeated shows need a new load.
	 */
	private TJPlacement placement;
	/**
	 * errorCode and errorMessage are reset to null by each load. They are filled from the SDK
	 * error on failure, or set to empty strings when a request succeeds without content.
	 */
	private String errorCode;
	private String errorMessage;
	private String mediationName;
	private String adapterVersion;

	public TapjoyRewardedVideoAdController(String placementName, Activity activity, ControllerListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.state = "NULL";
		this.placementName = placementName;
	}

	/**
	 * Runs on the UI thread, posted there by loadAdAsync. Reassigning placement drops the placement of
	 * any earlier request.
	 */
	private void requestPlacement(String placementName) {
		Tapjoy.setActivity(activity);

		placement = Tapjoy.getPlacement(placementName, this);
		placement.requestContent();
	}

	private void requestWithAuction(String placementName, String auctionData) {

		Tapjoy.setActivity(activity);

		placement = Tapjoy.getPlacement(placementName, this);

		// These values come from setMediationName and setAdapterVersion. Only this auction path applies them, and
		// they stay null if neither was called first.
		placement.setMediationName(mediationName);
		placement.setAdapterVersion(adapterVersion);

		// A parse failure is only logged, and the empty map is still sent. Both values are read
		// before either is put, so a missing "ext_data" also drops "id".
		HashMap<String, String> auctionDataMap = new HashMap<>();
		try {
			JSONObject jsonObject = new JSONObject(auctionData);
			String spxAuctId = jsonObject.getString("id");
			String extData = jsonObject.getString("ext_data");

			auctionDataMap.put("id", spxAuctId);
			auctionDataMap.put("ext_data", extData);

		} catch (Exception e) {
			Log.e("SPXBase TJVideo",
					"Failed to parse json", e);
		}

		placement.setAuctionData(auctionDataMap);
		placement.requestContent();

	}


	@Override
	public void loadAdAsync(final String placementName) {
		// Setting LOAD before posting lets isLoading report true immediately, before the UI thread
		// runs the request. The SDK receives this placementName, but events use the constructor's
		// name.
		errorCode = null;
		errorMessage = null;
		state = "LOAD";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestPlacementOnUiThread(TapjoyRewardedVideoAdController.this, placementName);
			}
		});
	}

	@Override
	public void loadAdWithBidAsync(final String placementName, final String auctionData) {
		errorCode = null;
		errorMessage = null;
		state = "LOAD";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestWithAuctionOnUiThread(TapjoyRewardedVideoAdController.this, placementName, auctionData);
			}
		});
	}


	@Override
	public void setMediationName(String mediationName) {
		this.mediationName = mediationName;
	}

	@Override
	public void setAdapterVersion(String adapterVersion) {
		this.adapterVersion = adapterVersion;
	}


	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// With content available, state stays at LOAD until onContentReady arrives. Only the empty
		// case is treated as a failure here.
		if (!placement.isContentAvailable()) {
			state = "FAILED";
			errorCode = "";
			errorMessage = "";
			listener.onLoadFailed(placementName, errorCode, errorMessage);
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		state = "FAILED";
		// String concatenation turns the integer SDK code into text, for example 2 becomes "2".
		errorCode = "" + error.code;
		errorMessage = error.message;
		listener.onLoadFailed(placementName, errorCode, errorMessage);
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		state = "READY";
		listener.onLoaded(placementName);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		state = "NULL";
		listener.onClosed(placementName, false);
		// onRewarded is sent only after a successful balance response, and always after onClosed.
		// On failure the error is only logged and no further event follows.
		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
			@Override
			public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
				// The currency name and balance are only logged. onRewarded does not depend on
				// them, so a balance of 0 still sends it.
				Log.d("SPXBase TJVideo", "getCurrencyBalance returned " + currencyName + ":" + balance);
				listener.onRewarded(placementName);
			}

			@Override
			public void onGetCurrencyBalanceResponseFailure(String error) {
				Log.d("SPXBase TJVideo", "getCurrencyBalance error: " + error);
			}
		});


	}

	@Override
	public void onContentShow(TJPlacement placement) {
		listener.onOpened(placementName);
	}

	@Override
	public void onClick(TJPlacement placement) {
		listener.onClicked(placementName);
	}


	/**
	 * Needed for TJPlacementListener. This body and the next are empty, so the SDK's purchase and
	 * reward requests send no event.
	 */
	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String id) {
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String id, int amount) {
	}

	/**
	 * Static helpers run by the posted Runnables; each one only forwards to the matching private
	 * request method.
	 */
	private static void requestPlacementOnUiThread(TapjoyRewardedVideoAdController tapjoyRewardedVideoAdController, String placementName) {
		tapjoyRewardedVideoAdController.requestPlacement(placementName);
	}

	private static void requestWithAuctionOnUiThread(TapjoyRewardedVideoAdController tapjoyRewardedVideoAdController, String placementName, String auctionData) {
		tapjoyRewardedVideoAdController.requestWithAuction(placementName, auctionData);
	}


	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public boolean isReady() {
		return state.equals("READY");
	}

	@Override
	public boolean isLoading() {
		return state.equals("LOAD");
	}

	public boolean isShowing() {
		return state.equals("SHOW");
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

	private void showIfReady() {
		// If no placement is stored or its content is not ready, the call does nothing and sends
		// no event.
		if (placement != null && placement.isContentReady()) {
			placement.showContent();
			placement = null;
			state = "SHOW";
		}
	}

	private static void showOnUiThread(TapjoyRewardedVideoAdController tapjoyRewardedVideoAdController) {
		tapjoyRewardedVideoAdController.showIfReady();
	}

	@Override
	public void showAdAsync() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOnUiThread(TapjoyRewardedVideoAdController.this);
			}
		});
	}

	@Override
	public void dismissAd() {
		// Sends onClosed with true but no onRewarded, because the balance request runs only in
		// onContentDismiss.
		if (isShowing()) {
			state = "NULL";
			listener.onClosed(placementName, true);
		}
	}

}
