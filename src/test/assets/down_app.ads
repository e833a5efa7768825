{
 "address": "http://127.0.0.1:18499",
 "id": {
  "com.google.android.gms.ads.APPLICATION_ID": "ca-app-pub-test~1",
  "applovin.sdk.key": "test-applovin-key",
  "sphinx.ads.sdk.key.facebook": "test-facebook-app",
  "sphinx.ads.sdk.key.ironsource": "test-ironsource-key",
  "sphinx.ads.sdk.key.unity": "test-unity-game",
  "sphinx.ads.sdk.key.vungle": "test-vungle-app",
  "sphinx.ads.sdk.key.tapjoy": "test-tapjoy-key",
  "sphinx.ads.sdk.key.adjust": "test-adjust-app",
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
   "close_timer_hour": 2,
   "img_replenish_video": 1,
   "block_wakeup_enable": 1,
   "failure_times": 3,
   "polling_num": 10000,
   "sleep_factor": 0.5,
   "custom_parameter_1": "offline-1",
   "custom_parameter_2": "offline-2",
   "custom_parameter_3": "offline-3",
   "custom_parameter_4": "fillfalse=on&blockallfail=on&timeout=on&facebook=on&checkready=on"
  },
  "cfgs": {
   "video": [
    {
     "ad_network_id": "facebook",
     "ad_type": "1",
     "ad_placement_id": "fb_video_offline",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 2,
     "sleep_time": 30000,
     "max_failure_sum": 5,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "applovin",
     "ad_type": "1",
     "ad_placement_id": "al_video_offline",
     "region_num": "1",
     "ad_weight": 2,
     "max_failure": 2,
     "sleep_time": 30000,
     "max_failure_sum": 5,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ],
   "image": [
    {
     "ad_network_id": "facebook",
     "ad_type": "2",
     "ad_placement_id": "fb_inter_offline",
     "region_num": "1",
     "ad_weight": 1,
     "max_failure": 2,
     "sleep_time": 30000,
     "max_failure_sum": 5,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    },
    {
     "ad_network_id": "AdWords",
     "ad_type": "2",
     "ad_placement_id": "gm_inter_offline",
     "region_num": "2",
     "ad_weight": 1,
     "max_failure": 2,
     "sleep_time": 30000,
     "max_failure_sum": 5,
     "fill_wait_time": 5000,
     "timeout_time": 10000
    }
   ]
  }
 }
}