/*
 * Turns each finished FFprobeKit session into a UTSJSONObject of its result fields and passes it
 * to the Kotlin callback given at construction; the object is built once per completion and is not
 * kept afterwards.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFprobeSession
import com.arthenica.ffmpegkit.FFprobeSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

class FFprobeCallback(cb: (obj: UTSJSONObject) -> Unit) : FFprobeSessionCompleteCallback {
    var callback: (obj: UTSJSONObject) -> Unit = cb;
    override fun apply(sess: FFprobeSession) {
        var res: UTSJSONObject = object :UTSJSONObject(){
            // returnCode is null when the session carries no return code, state is the ordinal of
            // the session state enum, and both times are epoch milliseconds.
            var returnCode =sess.getReturnCode()?.getValue();
            var command=sess.getCommand();
            var sessiondId=sess.getSessionId()
            var state=sess.getState().ordinal
            var failStackTrace=sess.getFailStackTrace()
            var duration=sess.getDuration()
            var createTime=sess.getCreateTime().time
            var endTime=sess.getEndTime().time
        }
        callback(res);
    }
}
