/*
 * Passes the path to the platform VideoView and reads the video's pixel width and height from the
 * same file's metadata, so callers can scale against the real frame size.
 */
package com.brarefen.basics.widget.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that knows the pixel size of its video, read from the file.
 */
public class MyVideoView extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // When the size is missing, unreadable or not a number, both stay at 0, so 0 means
            // unknown.
            mVideoWidth = mVideoHeight = 0;
        }
    }

    /**
     * The value from the last setVideoPath call, or 0 before any call.
     */
    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }
}
