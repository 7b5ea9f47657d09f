/*
 * Reads the path from the starting intent, gives it to the player with the standard control
 * components, and starts playback at once. The player follows the activity lifecycle: it resumes
 * after the activity resumes, pauses before the activity pauses, and is released before the
 * activity is destroyed. goVideoPlayActivity is the way in, and VideoEditSuccedActivity reuses
 * this initView before changing the title and path text.
 */
package com.brarefen.basics.ui.main.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarefen.basics.R;
import com.brarefen.basics.databinding.ActivityVideoPlayBinding;
import com.brarefen.basics.widget.view.MyStandardVideoController;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;

/**
 * Plays an address or a file.
 */
public class VideoPlayActivity extends BaseActivity<ActivityVideoPlayBinding, BasePresenter> {

    /**
     * Protected so that VideoEditSuccedActivity can put the same key into its own launch intent.
     */
    protected static final String INTENT_KEY_VIDEO_PATH = "INTENT_KEY_VIDEO_PATH";
    protected String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_play);
    }

    @Override
    public void initView() {
        // Null when the intent carries no such extra. It goes to the player unchanged.
        mVideoPath = getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
        binding.includeTitle.setOnClickListener(v -> finish());
        binding.includeTitle.setTitleStr("视频播放");
        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller);
        binding.player.setUrl(mVideoPath);
        binding.player.start();
    }

    @Override
    public void bindEvent() {
    }

    @Override
    public void onClickCallback(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.player.resume();
    }

    @Override
    protected void onPause() {
        // Paused before the base class's onPause, just as it is resumed only after super.onResume.
        binding.player.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; after this the player must not be started again.
        binding.player.release();
        super.onDestroy();
    }

    public static void goVideoPlayActivity(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_PATH, url);
        context.startActivity(intent);
    }
}
