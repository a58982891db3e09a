/*
 * Forwards every FFmpegKit log line to a Kotlin callback as a UTSJSONObject.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Log
import com.arthenica.ffmpegkit.LogCallback

import io.dcloud.uts.UTSJSONObject

class MyLogCallback(cb: (obj: UTSJSONObject) -> Unit) : LogCallback {

    var callback: (obj: UTSJSONObject) -> Unit = cb;

    override fun apply(log: Log) {
        callback(object :UTSJSONObject(){
            var sessionId= log.getSessionId()
            // level is the numeric value of the log level.
            var level=log.getLevel().getValue()
            var message=log.getMessage();
        }
        )
    }
}
