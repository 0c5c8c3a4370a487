// Stand-in for the FFmpeg Android library's exception: no ffmpeg for this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
