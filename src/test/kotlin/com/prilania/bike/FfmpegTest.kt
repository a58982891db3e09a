/*
 * Robolectric tests that run FFmpeg and FFprobe commands through the module's ByJs functions and
 * read the JSON their callbacks receive. Runs finish on other threads, so each check first waits
 * on a page with await. Run starts one FFmpeg command with pages for start, statistics, logs and
 * completion. clip makes a one-second test file, and endless makes a long real-time run that keeps
 * a session alive for listing and cancelling.
 */
package com.prilania.bike

import android.app.Activity
import android.os.Environment
import com.prilania.bike.Host.Page
import io.dcloud.uts.UTSAndroid
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.snUtsFfmpeg.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FfmpegTest {
    /**
     * The activity is handed to the runtime when the test class is built, and relative paths are
     * expected under its external files directory.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { UTSAndroid.setUniActivity(it) }

    private class Run(command: String) {
        /**
         * These pages collect answers without printing; only completion prints.
         */
        val start = Page("start", print = false)
        val statistics = Page("statistics", print = false)
        val logs = Page("log", print = false)
        val complete = Page("complete")

        init {
            executeFFmpegByJs(command, complete, statistics, start, logs)
        }

        /**
         * Blocks until the run completes, for as long as await allows, then parses the last
         * answer. If none came, last throws.
         */
        fun result(): JSONObject = JSONObject(complete.await().last)

        /**
         * The session id comes from the start callback, waited for in the same way.
         */
        fun sessionId(): Long = JSONObject(start.await().last).getLong("sessionId")
    }

    private fun clip(name: String): String {
        val path = getRealPathByJs("ffmpeg/$name")
        // Makes one second at 10 frames per second of a 160x120 test pattern with a sine tone, as
        // MPEG-4 video and AAC audio. -y overwrites, and result() waits, so the file is complete
        // when returned.
        Run("-y -f lavfi -i testsrc=duration=1:size=160x120:rate=10 -f lavfi -i sine=duration=1 -c:v mpeg4 -c:a aac '$path'").result()
        return path
    }

    /**
     * -re reads the 60-second source at its own pace, so the run stays alive for about a minute
     * unless cancelled; the output is discarded.
     */
    private fun endless() = Run("-re -f lavfi -i testsrc=duration=60 -f null -")

    @Test
    fun getRealPathTakesFileUrlsAndStorageAsTheyAreAndPutsOthersUnderTheAppsFiles() {
        // A file URL loses its scheme and a storage path stays as it is. A relative path lands
        // beside the Pictures directory under the app's external files, with its parent
        // directories created.
        assertEquals("/sdcard/a.mp4", getRealPathByJs("file:///sdcard/a.mp4"))
        assertEquals("/storage/emulated/0/a.mp4", getPath("/storage/emulated/0/a.mp4"))
        val relative = getRealPathByJs("out/deep/a.mp4")
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.parentFile, "out/deep/a.mp4").path, relative)
        assertTrue(File(relative).parentFile!!.isDirectory)
    }

    @Test
    fun executeFFmpegLogsReportsProgressAndCompletes() {
        val path = getRealPathByJs("ffmpeg/made.mp4")
        val run = Run("-y -f lavfi -i testsrc=duration=1:size=160x120:rate=10 -c:v mpeg4 '$path'")
        val result = run.result()
        assertEquals(0, result.getInt("returnCode"))
        // The result names its key sessiondId, and the test reads it under that spelling.
        assertEquals(run.sessionId(), result.getLong("sessiondId"))
        assertEquals(3, result.getInt("state"))
        assertTrue(File(path).length() > 0)
        val progress = JSONObject(run.statistics.last)
        // One second at 10 frames per second gives frame number 10 in the last statistics report.
        assertEquals(10, progress.getInt("videoFrameNumber"))
        assertEquals(run.sessionId(), progress.getLong("sessionId"))
        // Among the level 32 logs must be the line that describes the output.
        assertTrue(run.logs.answers.any { JSONObject(it).getInt("level") == 32 && JSONObject(it).getString("message").startsWith("Output #0") })

        // A missing input must end with a non-zero return code.
        val missing = Run("-y -i ${File(path).parent}/missing.mp4 '$path.copy.mp4'").result()
        assertNotEquals(0, missing.getInt("returnCode"))
    }

    @Test
    fun executeFFprobeGivesItsReturnCode() {
        val path = clip("probed.mp4")
        val probed = Page("ffprobe")
        val missing = Page("ffprobe (missing)")
        // Both probes run at once and are awaited afterwards.
        executeFFprobeByJs("-v error -show_streams '$path'", probed)
        executeFFprobeByJs("-v error ${File(path).parent}/missing.mp4", missing)
        assertEquals(0, JSONObject(probed.await().last).getInt("returnCode"))
        assertNotEquals(0, JSONObject(missing.await().last).getInt("returnCode"))
    }

    @Test
    fun getMediaInformationDescribesTheFileOrNothing() {
        val path = clip("described.mp4")
        val described = Page("media information")
        val missing = Page("media information (missing)")
        // Both requests run at once. The relative path must resolve to the file that clip made, as
        // the filename check shows.
        getMediaInformationByJs("ffmpeg/described.mp4", described, Page("log"), 5000)
        getMediaInformationByJs("file://${File(path).parent}/missing.mp4", missing, Page("log"), 5000)
        val info = JSONObject(described.await().last).getJSONObject("info")
        assertEquals(path, info.getString("filename"))
        assertTrue(info.getString("format").contains("mp4"))
        assertEquals(1.0, info.getString("duration").toDouble(), 0.1)
        assertEquals(File(path).length(), info.getString("size").toLong())
        assertTrue(info.getString("bitrate").toLong() > 0)
        val streams = info.getJSONArray("streams")
        // Streams keep the input order: the video from the first input at index 0, then the AAC
        // audio.
        assertEquals("""{"index":0,"type":"video","codec":"mpeg4","width":160,"height":120}""", streams.getJSONObject(0).toString())
        assertEquals("aac", streams.getJSONObject(1).getString("codec"))
        val nothing = JSONObject(missing.await().last).getJSONObject("info")
        // For a missing file, every field must be null or absent.
        assertTrue(listOf("filename", "format", "duration", "bitrate", "size", "streams").all { nothing.isNull(it) })
    }

    @Test
    fun getSessionsListsEndedAndRunningSessionsOldestFirst() {
        clip("listed.mp4")
        val running = endless()
        val id = running.sessionId()
        // Gives the endless run time to start before the sessions are listed.
        Thread.sleep(300)
        val sessions = JSONArray(getSessionsByJs().toString())
        // The newest session is listed last: the running one, in state 1 with no return code or
        // end time. Just before it is the clip that has ended.
        val last = sessions.getJSONObject(sessions.length() - 1)
        assertEquals(id, last.getLong("sessiondId"))
        assertEquals(1, last.getInt("state"))
        assertTrue(last.isNull("returnCode") && last.isNull("endTime"))
        val ended = sessions.getJSONObject(sessions.length() - 2)
        assertTrue(ended.getLong("sessiondId") < id && ended.getInt("returnCode") == 0 && ended.getLong("endTime") > 0)
        // Cancelling and then waiting for the result ends the run before the test finishes.
        calcelByJs(id)
        running.result()
    }

    @Test
    fun calcelEndsThatSessionAndCancelAllEndsTheRest() {
        val first = endless()
        val second = endless()
        val third = endless()
        calcelByJs(first.sessionId())
        // A cancelled run completes with return code 255.
        assertEquals(255, first.result().getInt("returnCode"))
        Thread.sleep(300)
        // Cancelling one session must leave the other two running.
        assertTrue(second.complete.answers.isEmpty() && third.complete.answers.isEmpty())
        cancelAllByJs()
        assertEquals(255, second.result().getInt("returnCode"))
        assertEquals(255, third.result().getInt("returnCode"))
    }
}
