/*
 * Each ffmpeg run is a child process whose stderr is merged into stdout. execCommand runs it on a
 * new thread and reads the output one character at a time. It posts each non-empty line through
 * progress, then posts one final success or failure call with the whole text. loadBinary instead
 * runs "ffmpeg -version" on the caller's thread and blocks until it exits. It reports success as
 * soon as the process starts and ends, whatever its exit code. Both paths post through the single
 * main-looper Handler made in the constructor.
 */
package com.dorrobex.moduleVideo;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg executable: every line it prints goes to onExecProgress on the main thread, and
 * at its exit the whole output goes to onExecSuccess (exit code 0) or onExecFail.
 */
public class Compressor {

    private static final String FFMPEG = "ffmpeg";

    /**
     * Bound to the main looper, so every listener call made through it runs on the UI thread, in
     * the order the calls were posted.
     */
    private Handler mHandler;

    public Compressor(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void loadBinary(InitListener listener) {
        try {
            Process process = new ProcessBuilder(FFMPEG, "-version").redirectErrorStream(true).start();
            // Drains the output before waitFor, so the child cannot stall on a full pipe.
            process.getInputStream().readAllBytes();
            process.waitFor();
            listener.onLoadSuccess();
        } catch (IOException | InterruptedException e) {
            listener.onLoadFail(e.getMessage());
        }
    }

    public void execCommand(final String cmd, final CompressListener listener) {
        new Thread() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    List<String> command = new ArrayList<String>();
                    command.add(FFMPEG);
                    // Arguments are split on single spaces only, so no argument can contain a
                    // space, and two spaces in a row give an empty argument. For example, "-i
                    // a.mp4 out.mp4" becomes three arguments after "ffmpeg".
                    command.addAll(Arrays.asList(cmd.split(" ")));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // Closing stdin gives ffmpeg end-of-input if it reads from it, instead of
                    // leaving it waiting.
                    process.getOutputStream().close();
                    Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = in.read()) != -1) {
                        output.append((char) c);
                        // Both CR and LF end a line, because ffmpeg rewrites its status line with
                        // CR. A CRLF pair yields an empty second line, which progress drops.
                        if (c == '\n' || c == '\r') {
                            progress(line.toString(), listener);
                            line.setLength(0);
                        } else {
                            line.append((char) c);
                        }
                    }
                    // Sends the trailing text when the output does not end with a line break.
                    progress(line.toString(), listener);
                    // Only exit code 0 counts as success. An exception thrown before this point
                    // leaves success false.
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    // The exception text is appended after whatever output was already read, so
                    // onExecFail receives both.
                    output.append(e);
                }
                final boolean exitedWell = success;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exitedWell) {
                            listener.onExecSuccess(output.toString());
                        } else {
                            listener.onExecFail(output.toString());
                        }
                    }
                });
            }
        }.start();
    }

    private void progress(final String line, final CompressListener listener) {
        // Empty lines, such as the one between CR and LF, never reach onExecProgress.
        if (line.length() > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecProgress(line);
                }
            });
        }
    }
}
