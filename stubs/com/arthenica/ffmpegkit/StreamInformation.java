/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

/** One stream of ffprobe's JSON output. */
public class StreamInformation {
    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    public Long getIndex() {
        return stream.has("index") ? stream.optLong("index") : null;
    }

    /** video, audio, subtitle, data. */
    public String getType() {
        return stream.optString("codec_type", null);
    }

    public String getCodec() {
        return stream.optString("codec_name", null);
    }

    public Long getWidth() {
        return stream.has("width") ? stream.optLong("width") : null;
    }

    public Long getHeight() {
        return stream.has("height") ? stream.optLong("height") : null;
    }
}
