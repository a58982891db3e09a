/*
 * Forwards FFmpegKit progress statistics to a UTS function: each apply call copies the Statistics
 * fields into a fresh UTSJSONObject and invokes the stored callback with it.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Statistics
import com.arthenica.ffmpegkit.StatisticsCallback

import io.dcloud.uts.UTSJSONObject

typealias UTSStatisticsCallback = (UTSJSONObject)->Unit

open class MyStatisticsCallback(cb: UTSStatisticsCallback) : StatisticsCallback {
	/**
	 * Open and mutable, so the target function can be swapped after this object is registered.
	 */
	open var callback: UTSStatisticsCallback = cb

	override fun apply(s: Statistics) {
		class StatisticsInfo(statistics: Statistics) : UTSJSONObject() {
			var sessionId: Long = statistics.getSessionId()
			var speed: Double = statistics.getSpeed()
			var videoQuality: Float = statistics.getVideoQuality()
			var videoFps: Float = statistics.getVideoFps()
			var bitrate: Double = statistics.getBitrate()
			var videoFrameNumber: Int = statistics.getVideoFrameNumber()
			var time: Double = statistics.getTime()
			var size: Long = statistics.getSize()
		}
		callback(StatisticsInfo(s))
	}
}
