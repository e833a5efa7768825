package com.belralix.ads.base;

import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.ManagerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry with two maps keyed by the same token strings: controllers built on demand, and
 * adapter names saved by the load calls. Nothing in this class removes an entry from either map.
 */
public class AdapterManager {

    public static Map<String, AdapterController> controllers = new HashMap<>();
    public static Map<String, String> adapterNames = new HashMap<>();
    public static ManagerListener listener;

    public static ManagerListener getListener() {
        return listener;
    }

    // token is "placement:ad:RTB" or "placement:ad:WATERFALL:adx:num"
    public static AdapterController getController(String token) {
        // Every lookup goes through here, so even a query such as isReady2 or getStatus2 builds
        // and caches the adapter the first time a token is seen.
        if (!controllers.containsKey(token)) {
            // The callbacks parse data as a token. When field 2 is "WATERFALL", fields 3 and 4
            // must be integers: "home:banner:WATERFALL:2:5" gives adx 2 and num 5. Any other third
            // field is routed as RTB. A token with too few fields throws
            // ArrayIndexOutOfBoundsException, and a non-numeric adx or num throws
            // NumberFormatException.
            AdapterController controller = AdapterBuilder.createAdapter(token, new ControllerListener() {
                @Override
                public void onRemoved(String data) {
                    Log.d("SPXBase AdapterManager", "onClicked(" + data + ")");
                }

                @Override
                public void onFailed(String data) {
                    Log.d("SPXBase AdapterManager", "onLoaded(" + data + ")");
                    // The listener is read at callback time, so events that fire before
                    // setListener are dropped rather than queued.
                    if (getListener() != null) {
                        String[] arr1 = data.split(":");
                        String placement = arr1[0];
                        String ad = arr1[1];
                        if (arr1[2].equals("WATERFALL")) {
                            int adx = Integer.parseInt(arr1[3]);
                            int num = Integer.parseInt(arr1[4]);
                            getListener().onWaterfallCompleted(placement, ad, getAdapterName(data), adx, num);
                        } else {
                            getListener().onRtbCompleted(placement, ad, getAdapterName(data));
                        }
                    }
                }

                @Override
                public void onExpired(String data) {
                    Log.d("SPXBase AdapterManager", "onRewarded(" + data + ")");
                    if (getListener() != null) {
                        String[] arr = data.split(":");
                        String placement = arr[0];
                        String ad = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int adx = Integer.parseInt(arr[3]);
                            int num = Integer.parseInt(arr[4]);
                            getListener().onRewardEarned(placement, ad, getAdapterName(data), adx, num);
                        } else {
                            getListener().onRtbRewarded(placement, ad, getAdapterName(data));
                        }
                    }
                }

                @Override
                public void onShown(String data, String message, String code) {
                    Log.d("SPXBase AdapterManager", "onLoadFailed(" + data + "," + message + "," + code + ")");
                    if (getListener() != null) {
                        String[] arr = data.split(":");
                        String placement = arr[0];
                        String ad = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int adx = Integer.parseInt(arr[3]);
                            int num = Integer.parseInt(arr[4]);
                            getListener().onWaterfallFailed(placement, ad, getAdapterName(data), adx, num);
                        } else {
                            getListener().onLoaded(placement, ad, getAdapterName(data));
                        }
                    }
                }

                @Override
                public void onLoaded(String data) {
                    Log.d("SPXBase AdapterManager", "onOpened(" + data + ")");
                }

                @Override
                public void onClicked(String data, String message, String code) {
                    Log.d("SPXBase AdapterManager", "onShowFailed(" + data + "," + message + "," + code + ")");
                }

                @Override
                public void onClosed(String data, boolean close) {
                    Log.d("SPXBase AdapterManager", "onClosed(" + data + ")");
                    if (getListener() != null) {
                        String[] arr = data.split(":");
                        String placement = arr[0];
                        String ad = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int adx = Integer.parseInt(arr[3]);
                            int num = Integer.parseInt(arr[4]);
                            getListener().onWaterfallClosed(placement, ad, getAdapterName(data), adx, num, close);
                        } else {
                            getListener().onRtbClosed(placement, ad, getAdapterName(data), close);
                        }
                    }
                }
            });
            // A null adapter is not cached, so the next call with the same token tries
            // createAdapter again.
            if (controller == null) {
                return null;
            }
            // The whole token is the key, so "p:a:RTB" and "p:a:WATERFALL:0:0" each get their own
            // controller.
            controllers.put(token, controller);
        }
        return controllers.get(token);
    }

    /**
     * The first name saved for a slot wins. Later loads of the same slot with a different token
     * keep the old name.
     */
    public static void saveWaterfallName(String placement, String ad, int adx, int num, String name) {
        String key = placement + ":" + ad + ":WATERFALL:" + adx + ":" + num;
        if (!adapterNames.containsKey(key)) {
            adapterNames.put(key, name);
        }
    }

    /**
     * Same first-wins rule. loadRtb passes its json here, so the first json becomes the RTB name.
     */
    public static void saveRtbName(String placement, String ad, String name) {
        String key = placement + ":" + ad + ":RTB";
        if (!adapterNames.containsKey(key)) {
            adapterNames.put(key, name);
        }
    }

    /**
     * Returns false when no controller could be built.
     */
    public static boolean isLoading2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isLoading(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return false;
        }
        return adapterController.isLoading();
    }

    public static String findRtbName(String placement, String ad) {
        return findAdapterName(placement + ":" + ad + ":RTB");
    }

    public static String getWaterfallName(String placement, String ad, int adx, int num) {
        return findAdapterName(placement + ":" + ad + ":WATERFALL:" + adx + ":" + num);
    }

    /**
     * The listener is told the waterfall started as soon as showAdAsync returns, whatever the show
     * outcome. The name is "null" if this slot was never loaded.
     */
    public static void show2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "show(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return;
        }
        adapterController.showAdAsync();
        if (listener != null) {
            listener.onWaterfallStarted(placement, ad, getWaterfallName(placement, ad, adx, num), adx, num);
        }
    }

    /**
     * Returns "" when no controller exists. SphinxAdsBase returns "null" before the builder
     * completes, so the two cases can be told apart.
     */
    public static String getStatus2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getStatus(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return "";
        }
        return adapterController.getState();
    }

    /**
     * A null code from the controller is turned into "", so callers never get null from here.
     */
    public static String getErrorCode2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getErrorCode(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return "";
        }
        String message = adapterController.getErrorCode();
        return message == null ? "" : message;
    }

    public static String getAdapterName(String token) {
        return findAdapterName(token);
    }

    public static void loadRtb(String placement, String ad, String json, String placeholderViewId) {
        AdapterController adapterController = getRtbController(placement, ad);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "load(" + placement + "," + ad + "," + placeholderViewId + ") error adapterController == null");
            return;
        }
        // The name is saved only after a controller exists, so a failed build leaves no name
        // behind.
        saveRtbName(placement, ad, json);
        adapterController.prepareAd(json, placeholderViewId);
    }

    public static void loadWaterfall(String placement, String ad, int adx, int num, String token) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "load(" + placement + "," + ad + "," + adx + "," + num + "," + token + ") error adapterController == null");
            return;
        }
        // The waterfall token doubles as the adapter name reported to listener callbacks.
        saveWaterfallName(placement, ad, adx, num, token);
        adapterController.loadAd2(token);
    }

    public static boolean isReady2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isReady(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return false;
        }
        return adapterController.isReady();
    }

    public static AdapterController getRtbController(String placement, String ad) {
        return getController(placement + ":" + ad + ":RTB");
    }

    public static AdapterController getWaterfallController(String placement, String ad, int adx, int num) {
        return getController(placement + ":" + ad + ":WATERFALL:" + adx + ":" + num);
    }

    /**
     * Uses the RTB controller for this placement and ad, creating it on first use.
     */
    public static void setAdapterVersion2(String placement, String ad, String version) {
        AdapterController adapterController = getRtbController(placement, ad);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "setAdapterVersion(" + placement + "," + ad + "," + version + ") error adapterController == null");
            return;
        }
        adapterController.resumeAd(version);
    }

    /**
     * Same as above: the RTB controller is built here if it does not exist yet.
     */
    public static void setMediationName2(String placement, String ad, String token) {
        AdapterController adapterController = getRtbController(placement, ad);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "setMediationName(" + placement + "," + ad + "," + token + ") error adapterController == null");
            return;
        }
        adapterController.pauseAd(token);
    }

    public static String getErrorMessage2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getErrorMessage(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return "";
        }
        String message = adapterController.getErrorMessage();
        return message == null ? "" : message;
    }

    /**
     * Returns the literal string "null" rather than null for unknown keys, so listener callbacks
     * always receive a non-null name.
     */
    public static String findAdapterName(String key) {
        if (adapterNames.containsKey(key)) {
            return adapterNames.get(key);
        }
        return "null";
    }

    public static void setListener(ManagerListener listener2) {
        listener = listener2;
    }

    /**
     * Unlike isReady2 and isLoading2, a missing controller reports true here.
     */
    public static boolean isFailed2(String placement, String ad, int adx, int num) {
        AdapterController adapterController = getWaterfallController(placement, ad, adx, num);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isFailed(" + placement + "," + ad + "," + adx + "," + num + ") error adapterController == null");
            return true;
        }
        return adapterController.isFailed();
    }

    public static void showRtb(String placement, String ad, String json, String placeholderViewId) {
        AdapterController adapterController = getRtbController(placement, ad);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "show(" + placement + "," + ad + "," + json + "," + placeholderViewId + ") error adapterController == null");
            return;
        }
        adapterController.showAdAsync();
        if (listener != null) {
            // Fires right after showAdAsync with the saved RTB name, or "null" if loadRtb never
            // ran.
            listener.onNoFill(placement, ad, findRtbName(placement, ad));
        }
    }

    public static boolean isRtbReady(String placement, String ad, String json, String placeholderViewId) {
        AdapterController adapterController = getRtbController(placement, ad);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isReady(" + placement + "," + ad + "," + json + "," + placeholderViewId + ") error adapterController == null");
            return false;
        }
        return adapterController.isReady();
    }

    /**
     * Dismisses every cached controller but keeps them in the map. A later getController returns
     * the same dismissed instance.
     */
    public static void destroyAll() {
        if (controllers == null) {
            return;
        }
        for (Map.Entry<String, AdapterController> entry : controllers.entrySet()) {
            String token = entry.getKey();
            AdapterController controller = controllers.get(token);
            controller.dismissAd();
        }
    }
}
