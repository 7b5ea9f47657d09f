package com.brarefen.basics.ui.main.video;

import android.content.Context;
import android.content.Intent;

/**
 * The result screen of the watermark editors: shows the new file's path and plays it.
 */
public class VideoEditSuccedActivity extends VideoPlayActivity {

    @Override
    public void initView() {
        super.initView();
        binding.includeTitle.setTitleStr("保存成功");
        binding.tvPath.setText(mVideoPath);
    }

    public static void goVideoEditSuccedActivity(Context context, String path) {
        Intent intent = new Intent(context, VideoEditSuccedActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_PATH, path);
        context.startActivity(intent);
    }
}
