package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RxFFmpeg's command builder (RxFFmpeg is not served here): the arguments of one
 * ffmpeg run, starting with "ffmpeg".
 */
public class RxFFmpegCommandList {

    private final List<String> arguments = new ArrayList<>();

    public RxFFmpegCommandList() {
        arguments.add("ffmpeg");
    }

    public RxFFmpegCommandList append(String argument) {
        arguments.add(argument);
        return this;
    }

    public String[] build() {
        return arguments.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return String.join(" ", arguments);
    }
}
