// Stand-in for the FFmpeg Android library's callbacks of FFmpeg.loadBinary, on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
