/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What ffprobe's JSON output tells of a file: its format and its streams. */
public class MediaInformation {
    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    private MediaInformation(JSONObject format, JSONArray streams) {
        this.format = format;
        for (int i = 0; streams != null && i < streams.length(); i++) {
            this.streams.add(new StreamInformation(streams.optJSONObject(i)));
        }
    }

    /** Null when the output holds no format, as for a file that ffprobe can't read. */
    static MediaInformation from(String ffprobeJson) {
        try {
            JSONObject root = new JSONObject(ffprobeJson);
            JSONObject format = root.optJSONObject("format");
            return format == null ? null : new MediaInformation(format, root.optJSONArray("streams"));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getFilename() {
        return format.optString("filename", null);
    }

    public String getFormat() {
        return format.optString("format_name", null);
    }

    /** Seconds, as ffprobe writes them. */
    public String getDuration() {
        return format.optString("duration", null);
    }

    /** Bits per second, as ffprobe writes them. */
    public String getBitrate() {
        return format.optString("bit_rate", null);
    }

    /** Bytes, as ffprobe writes them. */
    public String getSize() {
        return format.optString("size", null);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
