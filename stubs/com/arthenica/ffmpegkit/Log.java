/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

/** One line that ffmpeg logged, without the level prefix that ffmpeg wrote into it. */
public class Log {
    private final long sessionId;
    private final Level level;
    private final String message;

    Log(long sessionId, String line) {
        Level found = Level.AV_LOG_STDERR;
        String text = line;
        for (Level level : Level.values()) {
            int at = level.prefix == null ? -1 : line.indexOf("[" + level.prefix + "] ");
            if (at >= 0) {
                found = level;
                text = line.substring(0, at) + line.substring(at + level.prefix.length() + 3);
                break;
            }
        }
        this.sessionId = sessionId;
        this.level = found;
        this.message = text;
    }

    public long getSessionId() {
        return sessionId;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
