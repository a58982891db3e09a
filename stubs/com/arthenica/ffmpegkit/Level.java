/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

/** ffmpeg's log levels; STDERR is text that ffmpeg writes without a level. */
public enum Level {
    AV_LOG_STDERR(-16, null),
    AV_LOG_QUIET(-8, "quiet"),
    AV_LOG_PANIC(0, "panic"),
    AV_LOG_FATAL(8, "fatal"),
    AV_LOG_ERROR(16, "error"),
    AV_LOG_WARNING(24, "warning"),
    AV_LOG_INFO(32, "info"),
    AV_LOG_VERBOSE(40, "verbose"),
    AV_LOG_DEBUG(48, "debug"),
    AV_LOG_TRACE(56, "trace");

    private final int value;
    final String prefix;

    Level(int value, String prefix) {
        this.value = value;
        this.prefix = prefix;
    }

    public int getValue() {
        return value;
    }
}
