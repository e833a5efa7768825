{
 "address": "http://127.0.0.1:8480",
 "id": {
  "com.google.android.gms.ads.APPLICATION_ID": "ca-app-pub-demo~1",
  "applovin.sdk.key": "demo-applovin-key",
  "sphinx.ads.sdk.key.facebook": "demo-facebook-app",
  "sphinx.ads.sdk.key.ironsource": "demo-ironsource-key",
  "sphinx.ads.sdk.key.unity": "demo-unity-game",
  "sphinx.ads.sdk.key.vungle": "demo-vungle-app",
  "sphinx.ads.sdk.key.tapjoy": "demo-tapjoy-key",
  "sphinx.ads.sdk.key.adjust": "demo-adjust-app",
  "sphinx.adjust.event.user_active": "tok_user_active",
  "sphinx.adjust.event.user_alive": "tok_user_alive",
  "sphinx.adjust.event.offline_mode": "tok_offline_mode",
  "sphinx.adjust.event.network_retry": "tok_network_retry",
  "sphinx.adjust.event.ad_fill": "tok_ad_fill",
  "sphinx.adjust.event.ad_request": "tok_ad_request",
  "sphinx.adjust.event.ad_display": "tok_ad_display",
  "sphinx.adjust.event.ad_display_finish": "tok_ad_display_finish",
  "sphinx.adjust.event.ad_timeout": "tok_ad_timeout",
  "sphinx.adjust.event.ad_timeout_2nd": "tok_ad_timeout_2nd",
  "sphinx.adjust.event.block_all_fail": "tok_block_all_fail",
  "sphinx.adjust.event.fb_nofill_analysis": "tok_fb_nofill_analysis",
  "sphinx.adjust.event.fb_load_counter": "tok_fb_load_counter",
  "sphinx.adjust.event.request_no_display": "tok_request_no_display",
  "sphinx.adjust.event.video_to_image": "tok_video_to_image",
  "sphinx.adjust.event.rtb_event": "tok_rtb_event",
  "sphinx.adjust.event.fix_display": "tok_fix_display",
  "sphinx.adjust.event.ad_check_ready": "tok_ad_check_ready"
 },
 "offline": {
  "version": {
   "data_version": "v3",
   "ab_test_group_id": "offline"
  },
  "global": {
   "force_updata": 1,
   "min_ver": "1.0.0",
   "max_ver": "2.0.0",
   "close_timer_hour": 4,
   "img_replenish_video": 1,
   "block_wakeup_enable": 1,
   "failure_times": 3,
   "polling_num": 10000,
   "sleep_factor": 0.5,
   "custom_parameter_1": "server-1",
   "custom_parameter_2": "fallback-2",
   "custom_parameter_3": "backup-3",
   "custom_parameter_4": "fillfalse=on&blockallfail=on&timeout=on&facebook=on&checkready=on"
  },
  "cfgs": {
   "video": [
    {
     "ad_network_id": "facebook",
     "ad_type": "1",
     "ad_placement_id": "fb_video",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "applovin",
     "ad_type": "1",
     "ad_placement_id": "al_video_zone",
     "region_num": "1",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "AdWords",
     "ad_type": "1",
     "ad_placement_id": "ca-app-pub-video",
     "region_num": "2",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "Unity_Ads",
     "ad_type": "1",
     "ad_placement_id": "rewardedVideo",
     "region_num": "2",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "Vungle",
     "ad_type": "1",
     "ad_placement_id": "VUNGLE_REWARDED",
     "region_num": "2",
     "ad_weight": 3,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "ironsource",
     "ad_type": "1",
     "ad_placement_id": "0",
     "region_num": "3",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "TapJoy",
     "ad_type": "1",
     "ad_placement_id": "tj_video",
     "region_num": "3",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ],
   "image": [
    {
     "ad_network_id": "facebook",
     "ad_type": "2",
     "ad_placement_id": "fb_inter",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "applovin",
     "ad_type": "2",
     "ad_placement_id": "al_inter_zone",
     "region_num": "1",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "AdWords",
     "ad_type": "2",
     "ad_placement_id": "ca-app-pub-inter",
     "region_num": "2",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "Unity_Ads",
     "ad_type": "2",
     "ad_placement_id": "video",
     "region_num": "2",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "Vungle",
     "ad_type": "2",
     "ad_placement_id": "VUNGLE_INTER",
     "region_num": "2",
     "ad_weight": 3,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "ironsource",
     "ad_type": "2",
     "ad_placement_id": "1",
     "region_num": "3",
     "ad_weight": 1,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "TapJoy",
     "ad_type": "2",
     "ad_placement_id": "tj_inter",
     "region_num": "3",
     "ad_weight": 2,
     "max_failure": 3,
     "sleep_time": 30000,
     "max_failure_sum": 20,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ]
  }
 }
}