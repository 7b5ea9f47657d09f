/*
 * Finds the frame-grab screen's views once by id: the player, one picker row, a range seek bar
 * with its label and the save button. It then titles the shared bar.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;
import com.jaygoo.widget.RangeSeekBar;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Binding of activity_frame_diagram.
 */
public class ActivityFrameDiagramBinding {

    public final LayoutTitleBinding includeTitle;
    public final VideoView player;
    public final View con01;
    public final TextView tv01;
    public final RangeSeekBar sbSingle;
    public final TextView textView18;
    public final TextView tvSave;

    public ActivityFrameDiagramBinding(View root) {
        includeTitle = new LayoutTitleBinding(root.findViewById(R.id.include_title));
        player = root.findViewById(R.id.player);
        con01 = root.findViewById(R.id.con_01);
        tv01 = root.findViewById(R.id.tv_01);
        sbSingle = root.findViewById(R.id.sb_single);
        textView18 = root.findViewById(R.id.text_view18);
        tvSave = root.findViewById(R.id.tv_save);
        // Comes last because setTitleStr writes into the TextView that the LayoutTitleBinding
        // built above holds.
        includeTitle.setTitleStr("视频截图");
    }
}
