/*
 * Turns a completed FFmpegKit media-information session into a UTSJSONObject snapshot and hands it
 * to the stored UTS callback. The library calls apply, which builds a local SessionResult from the
 * session's fields and its parsed media information, then invokes the callback once.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.MediaInformation
import com.arthenica.ffmpegkit.MediaInformationSession
import com.arthenica.ffmpegkit.MediaInformationSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

typealias UTSMediaInfoCallback = (UTSJSONObject)->Unit

open class MyMediaInfoCallback(cb: UTSMediaInfoCallback) : MediaInformationSessionCompleteCallback {
	open var callback: UTSMediaInfoCallback = cb

	override fun apply(sess: MediaInformationSession) {
		class SessionResult(session: MediaInformationSession, information: MediaInformation?) : UTSJSONObject() {
			var returnCode: Int? = session.getReturnCode()?.getValue()
			var command: String? = session.getCommand()
			var sessiondId: Long = session.getSessionId()
			/**
			 * The state is sent as the enum constant's ordinal position, not its name.
			 */
			var state: Int = session.getState().ordinal
			var failStackTrace: String? = session.getFailStackTrace()
			var duration: Long = session.getDuration()
			var createTime: Long = session.getCreateTime().getTime()
			var endTime: Long = session.getEndTime().getTime()
			var info = MediaInfoDetails(information)
		}

		callback(SessionResult(sess, sess.getMediaInformation()))
	}

}
