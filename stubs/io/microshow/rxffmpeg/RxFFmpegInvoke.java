/*
 * Unlike RxFFmpeg, which runs FFmpeg inside the app, this stub starts a separate process and reads
 * its merged output line by line. Progress comes from the Duration and time= lines that the
 * process prints. For a 10 s input, a line at time=00:00:05.00 reports 5000 * 100 / 10000 = 50,
 * capped at 100. Lines before any Duration line report no progress.
 */
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Stand-in for RxFFmpeg (FFmpeg built for Android, not served here): hands each command to the
 * system's ffmpeg program. The command's first element names the program.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private volatile Process process;
    private volatile boolean cancelled;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Runs the command on the caller's thread until it ends, then reports how it ended. */
    public void runCommand(String[] command, IFFmpegListener listener) {
        StringBuilder output = new StringBuilder();
        int exit;
        try {
            cancelled = false;
            String[] arguments = command.clone();
            for (int i = 0; i < arguments.length; i++) {
                // the ffmpeg inside RxFFmpeg takes the older name of this option
                if ("-nr".equals(arguments[i])) {
                    arguments[i] = "-noise_reduction";
                }
            }
            process = new ProcessBuilder(arguments).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long duration = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                Matcher matcher = DURATION.matcher(line);
                if (matcher.find()) {
                    duration = millis(matcher);
                }
                matcher = TIME.matcher(line);
                if (matcher.find() && duration > 0) {
                    long time = millis(matcher);
                    listener.onProgress((int) Math.min(100, time * 100 / duration), time);
                }
            }
            exit = process.waitFor();
        } catch (IOException | InterruptedException e) {
            listener.onError(e.getMessage());
            return;
        }
        if (cancelled) {
            listener.onCancel();
        } else if (exit == 0) {
            listener.onFinish();
        } else {
            listener.onError(output.toString());
        }
    }

    /** Runs the command on a worker thread and reports to the subscriber on the main thread. */
    public Flowable<long[]> runCommandRxJava(String[] command) {
        return Flowable.<long[]>create(emitter -> runCommand(command, new IFFmpegListener() {
            @Override
            public void onFinish() {
                emitter.onComplete();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                emitter.onNext(new long[]{progress, progressTime});
            }

            @Override
            public void onCancel() {
                emitter.tryOnError(new CancellationException());
            }

            @Override
            public void onError(String message) {
                emitter.tryOnError(new Exception(message));
            }
        }), BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Stops the command that is running, if any; its listener hears onCancel. */
    public void exit() {
        Process running = process;
        if (running != null && running.isAlive()) {
            cancelled = true;
            running.destroy();
        }
    }

    private static long millis(Matcher matcher) {
        return (Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60) * 1000
                + (long) (Double.parseDouble(matcher.group(3)) * 1000);
    }
}
