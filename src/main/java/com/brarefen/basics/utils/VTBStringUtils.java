package com.brarefen.basics.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class VTBStringUtils {

    /** The app's folder of that name for the files it writes; it exists once this returns. */
    public static String getBaseFilePath(Context context, String name) {
        return context.getExternalFilesDir(name).getAbsolutePath();
    }

    /** The video's length in ms, or 0 when it can't be read. */
    public static int getLocalVideoDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }

    /** "HH:mm:ss". */
    public static String millisecondsConvertToHMS(int ms) {
        return formatTime(ms);
    }

    /** "HH:mm:ss", as ffmpeg's -ss takes it. */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
