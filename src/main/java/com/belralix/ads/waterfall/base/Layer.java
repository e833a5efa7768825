/*
 * Tracks one waterfall layer, a single adapter placement, through a load, fail, sleep and show
 * cycle that a caller drives by calling tryLoad repeatedly. tryLoad starts loads through
 * SphinxAdsBase, polls the loading, ready and failed state there, and applies the two timeouts
 * from Info. It counts failures to choose between retrying, sleeping and closing the layer for
 * good. showAd, onShowEnd and reportShowEnd handle display, and most transitions are reported to
 * SAdjust.
 */
package com.belralix.ads.waterfall.base;

import android.util.Log;

import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;

public class Layer {

	public enum STATUS {
		WAIT,
		LOAD,
		FINISH,
		FAIL,
		SLEEP,
		CLOSE,
		SHOW
	}
	public enum SUB_STATUS {
		WAIT,
		TIMEOUT1,
		TIMEOUT2,
		FACEBOOK_ERROR_1001,
		FACEBOOK_ERROR_1002,
		LOAD_FAILED
	}

	public STATUS status = STATUS.WAIT;
	public SUB_STATUS subStatus = SUB_STATUS.WAIT;
	/**
	 * Reused for three things: the load start, then the moment timeout1 fired, then the start of a
	 * sleep.
	 */
	public long startTime = 0;
	public int consecutiveFail = 0;
	public int cumulativeFail = 0;
	/**
	 * Sleep length in milliseconds for the Facebook error states, cleared to 0 whenever a new load
	 * starts.
	 */
	public long facebookSleepTime;
	public Info info;
	public String showPlacement;

	public Layer(Info info) {
		this.info = info;
	}

	/**
	 * Skipped entirely unless SphinxAdsBase debug is on.
	 */
	public final void log(String text) {
		if (!SphinxAdsBase.getInstance().isDebugEnabled()) return;
		Log.d("SPXWaterfall", info.type + " [" + info.partitionIndex + ":" + info.adapter + ":" + info.layerIndex + "]:" + text);
	}

	public void reset() {

	}

	public Info getInfo() {
		return info;
	}

	public boolean isFinished() {
		return status.equals(STATUS.FINISH);
	}

	/**
	 * Advances the state machine one step per call. Returns false when the ad became ready, the
	 * layer is closed or sleeping, timeout1 just fired, the wait is between the two timeouts, or a
	 * non-timeout failure occurred. Returns true while a load is still within timeout1, after a
	 * timed-out failure resets the layer to WAIT, or when the layer is already FINISH.
	 */
	public boolean tryLoad() {
		log("status:" + status + " sub status:" + subStatus + " consecutive fail count:" + consecutiveFail + " cumulative fail count:" + cumulativeFail);
		// 如果已经显示则重置
		if (status.equals(STATUS.SHOW)) {
			status = STATUS.WAIT;
			log("status == show to wait");
		}
		// 层级已关闭则不再加载
		if (status.equals(STATUS.CLOSE)) {
			log("layer close");
			return false;
		}
		long nowTime = System.currentTimeMillis();
		// 如果正在休眠时间没走完跳出
		if (status.equals(STATUS.SLEEP)) {
			// Measured in milliseconds from startTime, using info.sleepTime normally and
			// facebookSleepTime after Facebook error 1001 or 1002.
			long sleepTime = nowTime - startTime;
			// Facebook错误码情况下使用特殊的休眠时间，其他情况为层级休眠时间
			long layerSleepTime = info.sleepTime;
			if (subStatus.equals(SUB_STATUS.FACEBOOK_ERROR_1001) || subStatus.equals(SUB_STATUS.FACEBOOK_ERROR_1002)) {
				layerSleepTime = facebookSleepTime;
			}
			if (sleepTime < layerSleepTime) {
				log("sleep to next:" + (layerSleepTime - sleepTime));
				return false;
			} else {
				log("sleep finish");
				status = STATUS.WAIT;
			}
		}
		// 准备开始加载，初始化所有状态
		if (status.equals(STATUS.WAIT)) {
			log("start");
			status = STATUS.LOAD;
			subStatus = SUB_STATUS.WAIT;
			startTime = nowTime;
			facebookSleepTime = 0;
			SphinxAdsBase.getInstance().loadWaterfall(info.adapter, info.type, info.partitionIndex, info.layerIndex, info.placementId);
		}
		// 如果正在加载
		if (status.equals(STATUS.LOAD)) {
			// 如果加载已结束
			if (!SphinxAdsBase.getInstance().isLoading(info.adapter, info.type, info.partitionIndex, info.layerIndex)) {
				// 如果加载成功
				if (SphinxAdsBase.getInstance().isReady(info.adapter, info.type, info.partitionIndex, info.layerIndex)) {
					log("ad status: ready");
					onLoadSuccess();
					return false;
				} else {
					// 如果加载失败
					if (SphinxAdsBase.getInstance().isFailed(info.adapter, info.type, info.partitionIndex, info.layerIndex)) {
						// 获取错误信息
						String code = SphinxAdsBase.getInstance().getErrorCode(info.adapter, info.type, info.partitionIndex, info.layerIndex);
						log("ad status: fail code:" + code + " message:" + SphinxAdsBase.getInstance().getErrorMessage(info.adapter, info.type, info.partitionIndex, info.layerIndex));
						// 设置为失败开始计数
						status = STATUS.FAIL;
						subStatus = SUB_STATUS.LOAD_FAILED;
					} else {
						status = STATUS.FAIL;
						// 状态异常标记为失败，开始计数
						log("ad status error :" + SphinxAdsBase.getInstance().getStatus(info.adapter, info.type, info.partitionIndex, info.layerIndex));
					}
				}
			} else {
				// The load stays in LOAD after timeout1, so a late success is still picked up.
				// Example: with timeout1 3000 and timeout2 5000, a load started at 0 is marked
				// TIMEOUT1 at 3000, which also resets startTime. It fails as TIMEOUT2 at 8000, so
				// timeout2 counts from timeout1 and not from the load start.
				long waitTime = nowTime - startTime;
				log("wait:" + waitTime + "  sub status:" + subStatus);
				// 正常等待时
				if (subStatus.equals(SUB_STATUS.WAIT)) {
					// 如果第一次主观超时则继续读取下一层
					if (waitTime >= info.timeout1) {
						log("wait -> timeout1 to next layer");
						subStatus = SUB_STATUS.TIMEOUT1;
						startTime = nowTime;

						SAdjust.getInstance().trackAdTimeout(info.type, info.adapter, info.placementId, true);

						return false;
					}
				} else if (subStatus.equals(SUB_STATUS.TIMEOUT1)) {
					// 如果第二次主观超时则算失败，继续读取下一层
					if (waitTime < info.timeout2) {
						log("timeout1 ot timeout2 delta time:" + waitTime);
						return false;
					} else {
						log("timeout1 -> timeout2 fail");
						subStatus = SUB_STATUS.TIMEOUT2;
						status = STATUS.FAIL;

						SAdjust.getInstance().trackAdTimeout2nd(info.type, info.adapter, info.placementId, true);
					}
				}
			}
		}
		// 出现失败
		if (status.equals(STATUS.FAIL)) {
			log("load fail");
			// A layer left in FAIL, such as after a non-timeout failure, counts another failure on
			// each later call until resetFail or checkReadyAndFinish moves it out.
			consecutiveFail += 1;
			cumulativeFail += 1;

			SAdjust.getInstance().trackAdFill(info.type, info.adapter, info.placementId, false, info.cpm);

			// facebook错误码特殊处理为休眠状态等待一段时间继续访问，其他状态正常处理
			if (info.adapter.equals("facebook") && subStatus.equals(SUB_STATUS.LOAD_FAILED)) {

				String code = SphinxAdsBase.getInstance().getErrorCode(info.adapter, info.type, info.partitionIndex, info.layerIndex);
				String message = SphinxAdsBase.getInstance().getErrorMessage(info.adapter, info.type, info.partitionIndex, info.layerIndex);

				// Facebook错误码1001、1002单独处理，其他情况不做特殊处理

				boolean error1001 = code.equals("1001");
				boolean error1002 = code.equals("1002");
				boolean fatal = error1001 || error1002 || consecutiveFail >= info.consecutiveFail;

				SAdjust.getInstance().trackFbNofillAnalysis(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber, fatal, code, message, consecutiveFail, cumulativeFail);

				// Error 1001 sleeps 35 s and error 1002 sleeps 35 min (2,100,000 ms). Both skip
				// the close and sleep limits below and reset consecutiveFail, though
				// cumulativeFail has already grown.
				if (error1001 || error1002) {
					if (error1001) {
						facebookSleepTime = 1000 * 35;
						subStatus = SUB_STATUS.FACEBOOK_ERROR_1001;
					} else if (error1002) {
						facebookSleepTime = 1000 * 60 * 35;
						subStatus = SUB_STATUS.FACEBOOK_ERROR_1002;
					}
					log("facebook load error: " + code + " sleep:" + facebookSleepTime);
					status = STATUS.SLEEP;
					startTime = nowTime;
					consecutiveFail = 0;
					return false;
				}
			}

			SAdjust.getInstance().trackLayerFill(info.type, info.adapter, info.placementId, consecutiveFail, cumulativeFail, subStatus.toString());

			// 判断累计次数
			if (cumulativeFail >= info.cumulativeFail) {
				log("cumulative fail close");
				status = STATUS.CLOSE;
				return false;
			}
			// 判断连续次数
			if (consecutiveFail >= info.consecutiveFail) {
				log("consecutive fail sleep:" + info.sleepTime);
				status = STATUS.SLEEP;
				startTime = nowTime;
				consecutiveFail = 0;
				return false;
			}

			// 返回等待加载
			if (subStatus.equals(SUB_STATUS.TIMEOUT1) || subStatus.equals(SUB_STATUS.TIMEOUT2)) {
				log("restart");
				status = STATUS.WAIT;
			} else {
				log("not timeout1 or timeout2 to next layer");
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks readiness only, whatever the current status, so a load that finished after timeout1
	 * can still be promoted to FINISH.
	 */
	public boolean checkReadyAndFinish() {
		if (SphinxAdsBase.getInstance().isReady(info.adapter, info.type, info.partitionIndex, info.layerIndex)) {
			onLoadSuccess();
			return true;
		}
		return false;
	}

	/**
	 * Clears only consecutiveFail; cumulativeFail carries over across successes.
	 */
	public final void onLoadSuccess() {
		consecutiveFail = 0;
		status = STATUS.FINISH;
		subStatus = SUB_STATUS.WAIT;

		SAdjust.getInstance().trackAdFill(info.type, info.adapter, info.placementId, true, info.cpm);

		if (info.adapter.equals("facebook")) {
			SAdjust.getInstance().trackFbLoadCounter(info.type, info.adapter, info.placementId, info.partitionNumber, info.layerNumber);
		}
	}

	public void showAd(String placement) {
		// Only a FINISH layer shows. showPlacement is kept for the display-end reports.
		if (status.equals(STATUS.FINISH)) {
			status = STATUS.SHOW;
			showPlacement = placement;
			SphinxAdsBase.getInstance().show(info.adapter, info.type, info.partitionIndex, info.layerIndex);
			SAdjust.getInstance().trackAdDisplay(info.type, placement, info.adapter, info.placementId);
		}
	}

	public void onShowEnd(boolean finish, boolean success) {
		// Ignored unless the layer is showing. finish decides whether trackFixDisplay is sent, and
		// the layer returns to WAIT either way.
		if (status.equals(STATUS.SHOW)) {
			if (finish) {
				SAdjust.getInstance().trackFixDisplay(info.type, showPlacement, info.adapter, info.placementId, success);
			}
			status = STATUS.WAIT;
		}
	}

	public void reportShowEnd() {
		SAdjust.getInstance().trackAdDisplayFinish(info.type, showPlacement, info.adapter, info.placementId);
	}

	/**
	 * Moves a layer stuck in FAIL back to WAIT, so the next tryLoad starts a new load instead of
	 * counting the old failure again.
	 */
	public void resetFail() {
		if (status.equals(STATUS.FAIL)) {
			status = STATUS.WAIT;
		}
	}

	/**
	 * Per-layer settings. adapter, type, partitionIndex and layerIndex key every SphinxAdsBase
	 * call, partitionNumber and layerNumber go only to Facebook tracking, and timeout1, timeout2
	 * and sleepTime are compared with millisecond differences.
	 */
	public static class Info {
		public int partitionIndex;
		public int layerIndex;
		public int partitionNumber;
		public int layerNumber;
		public String adapter;
		public String type;
		public String placementId;
		public int timeout1;
		public int timeout2;
		public int consecutiveFail;
		public int cumulativeFail;
		public int sleepTime;
		public double cpm;

		@Override
		public String toString() {
			return "partitionIndex:" + partitionIndex
					+ " layerIndex:" + layerIndex
					+ " partitionNumber:" + partitionNumber
					+ " layerNumber:" + layerNumber
					+ " adapter:" + adapter
					+ " type:" + type
					+ " placementId:" + placementId
					+ " timeout1:" + timeout1
					+ " timeout2:" + timeout2
					+ " consecutiveFail:" + consecutiveFail
					+ " cumulativeFail:" + cumulativeFail
					+ " sleepTime:" + sleepTime
					+ " cpm:" + cpm;
		}
	}
}
