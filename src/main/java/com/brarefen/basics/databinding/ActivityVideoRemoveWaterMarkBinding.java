package com.brarefen.basics.databinding;

import android.view.View;

/**
 * Binding of activity_video_remove_water_mark, which names the same layout as
 * activity_video_add_watermark.
 */
public class ActivityVideoRemoveWaterMarkBinding extends ActivityVideoAddWatermarkBinding {

    public ActivityVideoRemoveWaterMarkBinding(View root) {
        super(root);
        tvTitle.setText("视频去水印");
    }
}
