/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFprobeKit {
    private FFprobeKit() {
    }

    public static FFprobeSession executeAsync(String command, FFprobeSessionCompleteCallback completeCallback) {
        FFprobeSession session = new FFprobeSession(command);
        List<String> arguments = new ArrayList<>();
        arguments.add("ffprobe");
        arguments.addAll(FFmpegKit.parseArguments(command));
        session.executeAsync(arguments, 0, line -> { }, line -> { }, () -> completeCallback.apply(session));
        return session;
    }

    /**
     * Runs ffprobe with JSON output on the file and ends it after waitTimeout ms; the session then
     * holds the media information parsed from that output.
     */
    public static MediaInformationSession getMediaInformationAsync(String path,
            MediaInformationSessionCompleteCallback completeCallback, LogCallback logCallback, int waitTimeout) {
        List<String> arguments = new ArrayList<>(Arrays.asList("-loglevel", "level+error", "-hide_banner",
                "-print_format", "json", "-show_format", "-show_streams", "-i", path));
        MediaInformationSession session = new MediaInformationSession(String.join(" ", arguments));
        arguments.add(0, "ffprobe");
        StringBuilder output = new StringBuilder();
        session.executeAsync(arguments, waitTimeout, line -> output.append(line).append('\n'),
                line -> logCallback.apply(new Log(session.getSessionId(), line)), () -> {
                    session.setMediaInformation(MediaInformation.from(output.toString()));
                    completeCallback.apply(session);
                });
        return session;
    }
}
