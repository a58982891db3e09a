/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One block of ffmpeg's own progress output (-progress), as numbers. */
public class Statistics {
    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?(e[-+]?[0-9]+)?");

    private final long sessionId;
    private final int videoFrameNumber;
    private final float videoFps;
    private final float videoQuality;
    private final long size;
    private final double time;
    private final double bitrate;
    private final double speed;

    Statistics(long sessionId, Map<String, String> progress) {
        this.sessionId = sessionId;
        videoFrameNumber = (int) number(progress.get("frame"));
        videoFps = (float) number(progress.get("fps"));
        videoQuality = (float) number(progress.get("stream_0_0_q"));
        size = (long) number(progress.get("total_size"));
        time = number(progress.get("out_time_us")) / 1000;
        bitrate = number(progress.get("bitrate"));
        speed = number(progress.get("speed"));
    }

    /** The number that a progress value starts with ("12.5kbits/s", "1.02x"); 0 for N/A. */
    private static double number(String value) {
        Matcher matcher = NUMBER.matcher(value == null ? "" : value);
        return matcher.find() ? Double.parseDouble(matcher.group()) : 0;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public float getVideoFps() {
        return videoFps;
    }

    public float getVideoQuality() {
        return videoQuality;
    }

    public long getSize() {
        return size;
    }

    /** Milliseconds of output written so far. */
    public double getTime() {
        return time;
    }

    /** Kilobits per second. */
    public double getBitrate() {
        return bitrate;
    }

    public double getSpeed() {
        return speed;
    }
}
