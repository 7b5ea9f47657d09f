package com.brarefen.basics.databinding;

import android.view.View;

import com.brarefen.basics.R;
import com.jaygoo.widget.RangeSeekBar;

/**
 * Binding of activity_clip_video: the rows of activity_format plus the range to keep.
 */
public class ActivityClipVideoBinding extends ActivityFormatBinding {

    public final RangeSeekBar sbRange3;

    public ActivityClipVideoBinding(View root) {
        super(root);
        sbRange3 = root.findViewById(R.id.sb_range3);
        includeTitle.setTitleStr("视频裁剪");
    }
}
