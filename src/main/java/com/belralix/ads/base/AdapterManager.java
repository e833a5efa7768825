/*
 * Keeps one ad controller per token in a process-wide static map, builds it lazily through
 * AdapterBuilder.createAdapter, and forwards its load, reward, failure and close events to a
 * single ManagerListener. A token joins network, ad type and either "RTB" or "WATERFALL" with
 * partition and layer indexes. Each public load, show or query method builds that token, fetches
 * or creates the controller, and delegates to it. Load calls first record the placement id as the
 * adapter name under the same token, so callbacks and show-start events can report it. The
 * listener is read at event time, so setListener may come before or after controllers exist, but
 * events arriving while it is null are only logged.
 */
package com.belralix.ads.base;

import android.util.Log;

import com.belralix.ads.base.adapter.AdapterController;
import com.belralix.ads.base.listener.ControllerListener;
import com.belralix.ads.base.listener.ManagerListener;

import java.util.HashMap;
import java.util.Map;

public class AdapterManager {

    /**
     * Keyed by the full token. Entries are only ever added here and never removed, so each token
     * keeps one controller for the life of the process.
     */
    public static Map<String, AdapterController> controllers = new HashMap<>();
    /**
     * Also keyed by the full token. Values are the placement ids saved by the first load for that
     * token, and findAdapterName reads them back.
     */
    public static Map<String, String> adapterNames = new HashMap<>();
    /**
     * One listener shared by the callbacks of every controller. It is public and static, so it can
     * also be assigned directly as well as through setListener.
     */
    public static ManagerListener listener;

    public static ManagerListener getListener() {
        return listener;
    }

    // token is "network:adType:RTB" or "network:adType:WATERFALL:partitionIndex:layerIndex"
    public static AdapterController getController(String token) {
        // Every lookup goes through here, so even a query such as isReady or getStatus builds
        // and caches the adapter the first time a token is seen.
        if (!controllers.containsKey(token)) {
            // The callbacks parse the token they get. When field 2 is "WATERFALL", fields 3 and 4
            // must be integers: "home:banner:WATERFALL:2:5" gives partition 2 and layer 5. Any other third
            // field is routed as RTB. A token with too few fields throws
            // ArrayIndexOutOfBoundsException, and a non-numeric partition or layer throws
            // NumberFormatException.
            AdapterController controller = AdapterBuilder.createAdapter(token, new ControllerListener() {
                @Override
                public void onClicked(String token) {
                    // Clicks, opens and show failures are only logged and never reach the
                    // ManagerListener.
                    Log.d("SPXBase AdapterManager", "onClicked(" + token + ")");
                }

                @Override
                public void onLoaded(String token) {
                    Log.d("SPXBase AdapterManager", "onLoaded(" + token + ")");
                    if (getListener() != null) {
                        String[] arr = token.split(":");
                        String network = arr[0];
                        String adType = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int partitionIndex = Integer.parseInt(arr[3]);
                            int layerIndex = Integer.parseInt(arr[4]);
                            // The name is looked up by the same full token, so it is the placement
                            // id saved by the first load of this controller, or the text "null" if
                            // none was saved.
                            getListener().onWaterfallLoaded(network, adType, getAdapterName(token), partitionIndex, layerIndex);
                        } else {
                            getListener().onRtbLoaded(network, adType, getAdapterName(token));
                        }
                    }
                }

                @Override
                public void onRewarded(String token) {
                    Log.d("SPXBase AdapterManager", "onRewarded(" + token + ")");
                    if (getListener() != null) {
                        String[] arr = token.split(":");
                        String network = arr[0];
                        String adType = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int partitionIndex = Integer.parseInt(arr[3]);
                            int layerIndex = Integer.parseInt(arr[4]);
                            getListener().onWaterfallRewarded(network, adType, getAdapterName(token), partitionIndex, layerIndex);
                        } else {
                            getListener().onRtbRewarded(network, adType, getAdapterName(token));
                        }
                    }
                }

                @Override
                public void onLoadFailed(String token, String code, String message) {
                    Log.d("SPXBase AdapterManager", "onLoadFailed(" + token + "," + code + "," + message + ")");
                    if (getListener() != null) {
                        String[] arr = token.split(":");
                        String network = arr[0];
                        String adType = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int partitionIndex = Integer.parseInt(arr[3]);
                            int layerIndex = Integer.parseInt(arr[4]);
                            getListener().onWaterfallLoadFailed(network, adType, getAdapterName(token), partitionIndex, layerIndex);
                        } else {
                            getListener().onRtbLoadFailed(network, adType, getAdapterName(token));
                        }
                    }
                }

                @Override
                public void onOpened(String token) {
                    Log.d("SPXBase AdapterManager", "onOpened(" + token + ")");
                }

                @Override
                public void onShowFailed(String token, String code, String message) {
                    Log.d("SPXBase AdapterManager", "onShowFailed(" + token + "," + code + "," + message + ")");
                }

                @Override
                public void onClosed(String token, boolean dismissed) {
                    Log.d("SPXBase AdapterManager", "onClosed(" + token + ")");
                    if (getListener() != null) {
                        String[] arr = token.split(":");
                        String network = arr[0];
                        String adType = arr[1];
                        if (arr[2].equals("WATERFALL")) {
                            int partitionIndex = Integer.parseInt(arr[3]);
                            int layerIndex = Integer.parseInt(arr[4]);
                            // The dismissed flag is passed through unchanged on both the waterfall
                            // and RTB paths.
                            getListener().onWaterfallClosed(network, adType, getAdapterName(token), partitionIndex, layerIndex, dismissed);
                        } else {
                            getListener().onRtbClosed(network, adType, getAdapterName(token), dismissed);
                        }
                    }
                }
            });
            // A null result is not cached, so the next call with this token tries createAdapter
            // again, and each caller then takes its own null branch.
            if (controller == null) {
                return null;
            }
            controllers.put(token, controller);
        }
        return controllers.get(token);
    }

    /**
     * The key must match the token built by getWaterfallController, or the callbacks never find
     * the name. The first name wins: saving "p1" and then "p2" for "home:banner:WATERFALL:2:5"
     * keeps "p1".
     */
    public static void saveWaterfallName(String network, String adType, int partitionIndex, int layerIndex, String name) {
        String key = network + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex;
        if (!adapterNames.containsKey(key)) {
            adapterNames.put(key, name);
        }
    }

    /**
     * Same first-wins rule. loadRtb passes its placement id here, so the first one becomes the RTB name.
     */
    public static void saveRtbName(String network, String adType, String name) {
        String key = network + ":" + adType + ":RTB";
        if (!adapterNames.containsKey(key)) {
            adapterNames.put(key, name);
        }
    }

    /**
     * Returns false when no controller can be built for this slot.
     */
    public static boolean isLoading(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isLoading(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return false;
        }
        return adapterController.isLoading();
    }

    /**
     * Uses the same key format as saveRtbName, so it returns the first placement id passed to
     * loadRtb, or "null".
     */
    public static String findRtbName(String network, String adType) {
        return findAdapterName(network + ":" + adType + ":RTB");
    }

    public static String getWaterfallName(String network, String adType, int partitionIndex, int layerIndex) {
        return findAdapterName(network + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex);
    }

    /**
     * The listener is told the show started as soon as showAdAsync returns, not from a controller
     * callback, so this event can come before the controller reports that the ad opened or that
     * the show failed.
     */
    public static void show(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "show(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return;
        }
        adapterController.showAdAsync();
        if (listener != null) {
            listener.onWaterfallShowStarted(network, adType, getWaterfallName(network, adType, partitionIndex, layerIndex), partitionIndex, layerIndex);
        }
    }

    /**
     * Returns "" when no controller can be built; otherwise it returns the controller's own state
     * string unchanged.
     */
    public static String getStatus(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getStatus(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        return adapterController.getState();
    }

    public static String getErrorCode(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getErrorCode(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        String code = adapterController.getErrorCode();
        // A null code is mapped to "", so this method never returns null, whether or not a
        // controller exists.
        return code == null ? "" : code;
    }

    public static String getAdapterName(String token) {
        return findAdapterName(token);
    }

    /**
     * The payload goes to the controller together with the placement id; the name is saved only
     * when a controller exists.
     */
    public static void loadRtb(String network, String adType, String placementId, String payload) {
        AdapterController adapterController = getRtbController(network, adType);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "load(" + network + "," + adType + "," + payload + ") error adapterController == null");
            return;
        }
        // Saving before the load starts means that a load callback firing at once already finds
        // the name for this token.
        saveRtbName(network, adType, placementId);
        adapterController.loadAdWithBidAsync(placementId, payload);
    }

    public static void loadWaterfall(String network, String adType, int partitionIndex, int layerIndex, String placementId) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "load(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + "," + placementId + ") error adapterController == null");
            return;
        }
        // The placement id doubles as the adapter name reported to listener callbacks.
        saveWaterfallName(network, adType, partitionIndex, layerIndex, placementId);
        adapterController.loadAdAsync(placementId);
    }

    public static boolean isReady(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isReady(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return false;
        }
        return adapterController.isReady();
    }

    /**
     * Builds the same "network:adType:RTB" key that saveRtbName and findRtbName use; the three
     * must stay in step.
     */
    public static AdapterController getRtbController(String network, String adType) {
        return getController(network + ":" + adType + ":RTB");
    }

    /**
     * For example, ("home", "banner", 2, 5) gives "home:banner:WATERFALL:2:5", the same key
     * saveWaterfallName and getWaterfallName build.
     */
    public static AdapterController getWaterfallController(String network, String adType, int partitionIndex, int layerIndex) {
        return getController(network + ":" + adType + ":WATERFALL:" + partitionIndex + ":" + layerIndex);
    }

    /**
     * Uses the RTB controller for this network and ad type, creating it on first use.
     */
    public static void setAdapterVersion(String network, String adType, String adapterVersion) {
        AdapterController adapterController = getRtbController(network, adType);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "setAdapterVersion(" + network + "," + adType + "," + adapterVersion + ") error adapterController == null");
            return;
        }
        adapterController.setAdapterVersion(adapterVersion);
    }

    /**
     * Like setAdapterVersion, this reaches only the RTB controller; waterfall controllers for the
     * same network and ad type are not touched.
     */
    public static void setMediationName(String network, String adType, String mediationName) {
        AdapterController adapterController = getRtbController(network, adType);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "setMediationName(" + network + "," + adType + "," + mediationName + ") error adapterController == null");
            return;
        }
        adapterController.setMediationName(mediationName);
    }

    public static String getErrorMessage(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "getErrorMessage(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return "";
        }
        String message = adapterController.getErrorMessage();
        return message == null ? "" : message;
    }

    /**
     * Unknown keys give the four-letter string "null" instead of a null reference, so listener
     * callbacks always receive a non-null name.
     */
    public static String findAdapterName(String key) {
        if (adapterNames.containsKey(key)) {
            return adapterNames.get(key);
        }
        return "null";
    }

    public static void setListener(ManagerListener listener) {
        AdapterManager.listener = listener;
    }

    /**
     * Unlike isReady and isLoading, a missing controller reports true here.
     */
    public static boolean isFailed(String network, String adType, int partitionIndex, int layerIndex) {
        AdapterController adapterController = getWaterfallController(network, adType, partitionIndex, layerIndex);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isFailed(" + network + "," + adType + "," + partitionIndex + "," + layerIndex + ") error adapterController == null");
            return true;
        }
        return adapterController.isFailed();
    }

    /**
     * placementId and payload appear only in the log here. The name reported to the listener is
     * the first one saved by loadRtb for this network and ad type.
     */
    public static void showRtb(String network, String adType, String placementId, String payload) {
        AdapterController adapterController = getRtbController(network, adType);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "show(" + network + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return;
        }
        adapterController.showAdAsync();
        if (listener != null) {
            listener.onRtbShowStarted(network, adType, findRtbName(network, adType));
        }
    }

    /**
     * placementId and payload are used only in the log message; readiness comes from the single
     * RTB controller for this network and ad type.
     */
    public static boolean isRtbReady(String network, String adType, String placementId, String payload) {
        AdapterController adapterController = getRtbController(network, adType);
        if (adapterController == null) {
            Log.d("SPXBase AdapterManager", "isReady(" + network + "," + adType + "," + placementId + "," + payload + ") error adapterController == null");
            return false;
        }
        return adapterController.isReady();
    }

    /**
     * Dismisses every cached controller but leaves it in the map, so later lookups return the same
     * controller objects again.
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
