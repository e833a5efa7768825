/*
 * Checks that SphinxAdsBase.init reads the named .ads asset into BaseConfig: the server address,
 * every key of its id object and the offline config. When the asset is missing or lacks the
 * offline object, all three stay unset. The builder tests name networks with setAdapterOption,
 * then call initAdapters. The listener must hear success exactly once, already inside initAdapters
 * when every named network starts at once, and an unknown name must throw.
 */
package com.belralix.ads.base;

import android.app.Activity;

import com.belralix.ads.TestSupport;
import com.belralix.ads.base.listener.BuilderListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Job 1 (the settings asset) and the builder's start of the named networks (job 2). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.activity();
    }

    @Test
    public void initReadsAddressKeysAndOfflineConfigFromAsset() throws Exception {
        SphinxAdsBase.getInstance().init(activity, "test_app");

        JSONObject asset;
        // Reads the same asset directly, so each id value can be compared with what BaseConfig
        // stored.
        try (InputStream in = activity.getAssets().open("test_app.ads")) {
            asset = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(TestSupport.CONFIG_SERVER, BaseConfig.getAddress());
        JSONObject ids = asset.getJSONObject("id");
        for (Iterator<String> keys = ids.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, ids.getString(key), BaseConfig.getConfigValue(key));
        }
        // With every id key matched above, the total of 26 limits which other keys init may store.
        assertEquals(26, BaseConfig.configValues.size());
        JSONObject offline = new JSONObject(BaseConfig.getOfflineJson());
        assertEquals("offline", offline.getJSONObject("version").getString("ab_test_group_id"));
        assertEquals("fb_video_offline", offline.getJSONObject("cfgs").getJSONArray("video").getJSONObject(0).getString("ad_placement_id"));
    }

    @Test
    public void missingAssetOrNoOfflineObjectLeavesSettingsUnset() {
        // nooffline_app shows that an asset lacking the offline object is ignored whole: its
        // address and keys are not kept either.
        for (String name : new String[]{"no_such_app", "nooffline_app"}) {
            SphinxAdsBase.getInstance().init(activity, name);
            assertTrue(name, BaseConfig.configValues.isEmpty());
            assertNull(name, BaseConfig.getAddress());
            assertNull(name, BaseConfig.getOfflineJson());
        }
    }

    @Test
    public void namedNetworksStartThenBuilderSucceedsOnce() throws Exception {
        List<Set<String>> successes = new ArrayList<>();
        SphinxAdsBase base = SphinxAdsBase.getInstance().init(activity, "test_app");
        for (String name : new String[]{"applovin", "facebook", "AdWords", "ironsource", "Unity_Ads", "Vungle", "TapJoy"}) {
            base.setAdapterOption(name);
        }
        base.setBuilderListener(new BuilderListener() {
            public void onSuccess() {
                successes.add(new TreeSet<String>(AdapterBuilder.getInitializedAdapters().keySet()));
            }

            public void onFailure(String s) {
                successes.add(null);
            }
        }).initAdapters();

        // Some networks report later, so the looper is pumped until the first result, then for 300
        // ms more, so a second success or a failure would show up.
        TestSupport.runUntil("builder success", () -> !successes.isEmpty());
        TestSupport.runFor(300);
        // A TreeSet sorts uppercase before lowercase, so AdWords, TapJoy, Unity_Ads and Vungle
        // come before applovin.
        assertEquals("[[AdWords, TapJoy, Unity_Ads, Vungle, applovin, facebook, ironsource]]", successes.toString());
        assertTrue(AdapterBuilder.isCompleted());
    }

    @Test
    public void networksThatStartAtOnceReportSuccessAtOnce() {
        List<String> heard = new ArrayList<>();
        SphinxAdsBase.getInstance().init(activity, "test_app").setAdapterOption("facebook").setAdapterOption("ironsource")
                .setBuilderListener(new BuilderListener() {
                    public void onSuccess() {
                        heard.add("success");
                    }

                    public void onFailure(String s) {
                        heard.add(s);
                    }
                }).initAdapters();
        // No looper pumping: with only facebook and ironsource named, success is heard inside
        // initAdapters.
        assertEquals(List.of("success"), heard);
        assertTrue(AdapterBuilder.isCompleted());
    }

    @Test
    public void unknownNetworkNameThrowsWhenAdaptersStart() {
        // setAdapterOption accepts the unknown name; only initAdapters rejects it, with the name
        // in its message.
        SphinxAdsBase base = SphinxAdsBase.getInstance().init(activity, "test_app").setAdapterOption("facebook").setAdapterOption("Mopub");
        IllegalStateException e = assertThrows(IllegalStateException.class, base::initAdapters);
        assertTrue(e.getMessage(), e.getMessage().contains("Mopub"));
    }
}
