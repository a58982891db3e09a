/*
 * Exposes FFmpegKit and FFprobeKit to UTS scripts: commands run asynchronously, and results,
 * statistics and log lines come back as UTSJSONObject values through callback adapters. Paths are
 * normalised by getPath before media probing or directory creation. Each ByJs function wraps a
 * UTSCallback in a Kotlin lambda that forwards every object unchanged to the matching plain
 * function.
 */
package uts.sdk.modules.snUtsFfmpeg

import android.os.Environment

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

import java.io.File

fun getPath(path:String):String{
    if(path.startsWith("file://")) return path.substring(7);
    var realPath = if(path.startsWith("/storage")) path else UTSAndroid.getResourcePath(path);
    // When resource resolution does not yield a /storage path, the original path is placed under
    // the parent of the app's external Pictures directory, so "out/a.mp4" maps to that root plus
    // "out/a.mp4", and its parent folders are created.
    if(!realPath.startsWith("/storage")){
			var androidContext=UTSAndroid.getAppContext()!!

			var rootDir =
				androidContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.parentFile
			var file = File(rootDir, path);
			if (!file.parentFile.exists()) {
				file.parentFile.mkdirs();
			}
			realPath=file.absolutePath
		}
    return realPath;
}

fun executeFFmpeg(cmd:String,cb:(obj: UTSJSONObject) -> Unit,statCb:(obj: UTSJSONObject) -> Unit,startCb:(obj: UTSJSONObject) -> Unit,logCb:(obj: UTSJSONObject) -> Unit):Unit{
    // startCb runs right after executeAsync returns, passing the sessionId that calcel can later
    // use to stop this run.
    val session: FFmpegSession=FFmpegKit.executeAsync(cmd,FFmpegCallback(cb),MyLogCallback(logCb),MyStatisticsCallback(statCb));
      startCb(object : UTSJSONObject(){
        var sessionId=session.getSessionId()
      })
    
}

fun executeFFprobe(cmd:String,cb:(obj: UTSJSONObject) -> Unit):Unit{
    FFprobeKit.executeAsync(cmd, FFprobeCallback(cb));
}

fun getMediaInformation(path:String,cb:(obj: UTSJSONObject) -> Unit,logCb:(obj: UTSJSONObject) -> Unit,timeout:Number = 5000):Unit{
    // The path is normalised before probing; timeout is in milliseconds and is truncated to Int.
    FFprobeKit.getMediaInformationAsync(getPath(path),MyMediaInfoCallback(cb),MyLogCallback(logCb),timeout.toInt());
    
}
fun cancelAll():Unit{
    FFmpegKit.cancel();
}
fun calcel(sessionId:Number):Unit{
    FFmpegKit.cancel(sessionId.toLong());
}
fun getSessions():UTSArray<Any>{
    var array=UTSArray<Any>()
    var list=FFmpegKit.listSessions();
    console.log("size",list.size," at uni_modules/sn-uts-ffmpeg/utssdk/app-android/index.uts:173")
    for(i in 0 until list.size){
        // endTime below is read null-safely, so a session without an end time reports null there.
        var sess:FFmpegSession=list.get(i.toInt())!!;
        array.push(object :UTSJSONObject(){
            var returnCode =sess.getReturnCode()?.getValue();
            var command=sess.getCommand();
            var sessiondId=sess.getSessionId()
            var state=sess.getState().ordinal
            var failStackTrace=sess.getFailStackTrace()
            var duration=sess.getDuration()
            var createTime=sess.getCreateTime().time
            var endTime=sess.getEndTime()?.time
        })
    }
    return array
}

fun getRealPath(path:String):String{
    var res=getPath(path);
    var file=File(res);
    if (!file.parentFile.exists()) {
        file.parentFile.mkdirs();
    }
    return res
}


fun executeFFmpegByJs(cmd:String,cb:UTSCallback,statCb:UTSCallback,startCb:UTSCallback,logCb:UTSCallback):Unit{
    executeFFmpeg(cmd,{ res -> cb.invoke(res) },{ res -> statCb.invoke(res) },{ res -> startCb.invoke(res) },{ res -> logCb.invoke(res) })
}

fun executeFFprobeByJs(cmd:String,cb:UTSCallback):Unit{
    executeFFprobe(cmd,{ res -> cb.invoke(res) })
}

fun getMediaInformationByJs(path:String,cb:UTSCallback,logCb:UTSCallback,timeout:Number = 5000):Unit{
    getMediaInformation(path,{ res -> cb.invoke(res) },{ res -> logCb.invoke(res) },timeout)
}

fun cancelAllByJs():Unit{
    cancelAll()
}
fun calcelByJs(sessionId:Number):Unit{
    calcel(sessionId)
}

fun getSessionsByJs():UTSArray<Any>{
    return getSessions()
}

fun getRealPathByJs(path:String):String{
    return getRealPath(path)
}
