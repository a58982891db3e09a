/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FFmpegKit {
    private static final List<FFmpegSession> sessions = new ArrayList<>();

    private FFmpegKit() {
    }

    /**
     * Runs ffmpeg with the command's arguments: each line it logs reaches logCallback, each block
     * of its progress output reaches statisticsCallback, and completeCallback runs at the end.
     */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(command);
        synchronized (sessions) {
            sessions.add(session);
        }
        List<String> arguments = new ArrayList<>(Arrays.asList(
                "ffmpeg", "-nostdin", "-nostats", "-loglevel", "level+info", "-progress", "pipe:1"));
        arguments.addAll(parseArguments(command));
        Map<String, String> progress = new HashMap<>();
        session.executeAsync(arguments, 0, line -> {
            int equals = line.indexOf('=');
            if (equals > 0) {
                progress.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                if (line.startsWith("progress=")) {
                    statisticsCallback.apply(new Statistics(session.getSessionId(), progress));
                }
            }
        }, line -> logCallback.apply(new Log(session.getSessionId(), line)), () -> completeCallback.apply(session));
        return session;
    }

    /** Splits a command into arguments at white space, keeping what stands in quotes together. */
    static List<String> parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                current = current == null ? new StringBuilder() : current;
            } else if (Character.isWhitespace(c)) {
                if (current != null) {
                    arguments.add(current.toString());
                    current = null;
                }
            } else {
                current = (current == null ? new StringBuilder() : current).append(c);
            }
        }
        if (current != null) {
            arguments.add(current.toString());
        }
        return arguments;
    }

    /** Ends every running session. */
    public static void cancel() {
        for (FFmpegSession session : listSessions()) {
            session.cancel();
        }
    }

    public static void cancel(long sessionId) {
        for (FFmpegSession session : listSessions()) {
            if (session.getSessionId() == sessionId) {
                session.cancel();
            }
        }
    }

    /** The FFmpeg sessions, oldest first. */
    public static List<FFmpegSession> listSessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }
}
