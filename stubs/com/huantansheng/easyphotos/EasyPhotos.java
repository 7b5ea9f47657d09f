/*
 * Unlike the EasyPhotos album, this stub ignores setCount's limit, the file provider, the video
 * flags, the camera option and the engine. It offers only files that MediaMetadataRetriever reads
 * as video at least videoMinSecond long, so files it cannot read are left out even at zero.
 */
package com.huantansheng.easyphotos;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyPhotos album picker (not served here): a plain list dialog of the device's
 * videos in the shared DCIM, Movies and Download folders, by file name; a tap picks one video.
 */
public class EasyPhotos {

    public static AlbumBuilder createAlbum(Context context, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(context);
    }

    public static class AlbumBuilder {

        private final Context context;
        private int videoMinSecond;

        AlbumBuilder(Context context) {
            this.context = context;
        }

        public AlbumBuilder setCount(int count) {
            return this;
        }

        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        public AlbumBuilder setVideo(boolean video) {
            return this;
        }

        public AlbumBuilder onlyVideo() {
            return this;
        }

        public AlbumBuilder setVideoMinSecond(int second) {
            videoMinSecond = second;
            return this;
        }

        public void start(SelectCallback callback) {
            List<File> videos = new ArrayList<>();
            for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS}) {
                File[] files = Environment.getExternalStoragePublicDirectory(type).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (videoDuration(file) >= videoMinSecond * 1000L) {
                        videos.add(file);
                    }
                }
            }
            String[] names = new String[videos.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = videos.get(i).getName();
            }
            new AlertDialog.Builder(context)
                    .setItems(names, (dialog, which) -> {
                        ArrayList<Photo> photos = new ArrayList<>();
                        photos.add(new Photo(videos.get(which).getPath()));
                        callback.onResult(photos, false);
                    })
                    .setOnCancelListener(dialog -> callback.onCancel())
                    .show();
        }

        /** The length in ms, or -1 for a file that holds no video. */
        private static long videoDuration(File file) {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(file.getPath());
                if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    return -1;
                }
                return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
