// Stand-in for the FFmpeg Android library, which ships its own ffmpeg binary: this one runs the
// machine's `ffmpeg` command with the given arguments on a background thread and reports back on
// the main thread, one command at a time.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * The context is ignored here; the library uses it to find its own binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    private static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(new File("/dev/null")).start();
    }

    /**
     * Here the handler is called synchronously on the calling thread and
     * FFmpegNotSupportedException is never thrown; the library checks the device's CPU, throws
     * that exception on an unsupported one, and loads its binary in the background.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        boolean ok;
        try {
            Process p = start(Arrays.asList("ffmpeg", "-version"));
            p.getInputStream().close();
            ok = p.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            ok = false;
        }
        if (ok) handler.onSuccess();
        else handler.onFailure();
        handler.onFinish();
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        running = true;
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        handler.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    Process p = start(command);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    ok = p.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) handler.onSuccess(output.toString());
                        else handler.onFailure(output.toString());
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
