/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

public class MediaInformationSession extends ProcessSession {
    private MediaInformation mediaInformation;

    MediaInformationSession(String command) {
        super(command);
    }

    /** Null when ffprobe gave no information on the file. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }

    void setMediaInformation(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }
}
