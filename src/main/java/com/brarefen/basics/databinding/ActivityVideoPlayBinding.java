/*
 * Finds the player screen's three views once by id. The title text is left for the activity to
 * set, so a subclass can choose its own.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Binding of activity_video_play.
 */
public class ActivityVideoPlayBinding {

    public final LayoutTitleBinding includeTitle;
    public final VideoView player;
    public final TextView tvPath;

    public ActivityVideoPlayBinding(View root) {
        includeTitle = new LayoutTitleBinding(root.findViewById(R.id.include_title));
        player = root.findViewById(R.id.player);
        tvPath = root.findViewById(R.id.tv_path);
    }
}
