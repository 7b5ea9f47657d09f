/*
 * Finds the compress screen's views once by id: the player, two text views, a range seek bar and
 * the save button. It then sets the shared title bar's text.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;
import com.jaygoo.widget.RangeSeekBar;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Binding of activity_video_compress.
 */
public class ActivityVideoCompressBinding {

    public final LayoutTitleBinding includeTitle;
    public final VideoView player;
    public final TextView tvSize;
    public final TextView tvText;
    public final RangeSeekBar sbSingle;
    public final TextView tvSave;

    public ActivityVideoCompressBinding(View root) {
        // Built first so that setTitleStr at the end has a title view to write into.
        includeTitle = new LayoutTitleBinding(root.findViewById(R.id.include_title));
        player = root.findViewById(R.id.player);
        tvSize = root.findViewById(R.id.tv_size);
        tvText = root.findViewById(R.id.tv_text);
        sbSingle = root.findViewById(R.id.sb_single);
        tvSave = root.findViewById(R.id.tv_save);
        includeTitle.setTitleStr("视频压缩");
    }
}
