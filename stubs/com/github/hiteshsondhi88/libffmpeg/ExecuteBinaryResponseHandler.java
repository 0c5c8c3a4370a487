// Stand-in for the FFmpeg Android library's callbacks of FFmpeg.execute, on the main thread:
// onStart, onProgress for each output line, onSuccess or onFailure with the whole output, then
// onFinish.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
