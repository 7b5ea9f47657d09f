package com.brarefen.basics.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /** Tells the gallery about a new video. */
    public static void refreshAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/*"}, null);
    }

    /** Tells the gallery about a new image. */
    public static void refreshAlbumOnBitmap(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/*"}, null);
    }

    /** The size of a file, or of all files in a folder, as text such as "1.25MB". */
    public static String getFileOrFilesSize(String path) {
        return FormetFileSize(sizeOf(new File(path)));
    }

    public static long getFileSize(File file) throws Exception {
        return file.length();
    }

    public static String FormetFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1048576.0) + "MB";
        }
        return format.format(size / 1073741824.0) + "GB";
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
