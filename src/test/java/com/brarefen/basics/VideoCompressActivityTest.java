/*
 * Robolectric tests of the compress screen. The size estimate follows the quality slider, saving
 * re-encodes with libx264 at crf 28, and a file that ffmpeg rejects gives a failure toast with no
 * record.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brarefen.basics.ui.main.video.VideoCompressActivity;
import com.brarefen.basics.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest extends VideoTestSupport {

    @Test
    public void showsTheEstimateAndReencodes() throws Exception {
        File source = makeVideo("compress.mp4", "320x240", 2);
        VideoCompressActivity activity = open(VideoCompressActivity.class, source);
        TextView estimate = activity.findViewById(R.id.tv_text);
        // At first the slider sits at 100, so the estimate is the whole source size at 100%.
        assertEquals("压缩后：" + FileUtils.FormetFileSize(source.length()) + "(100%)", estimate.getText().toString());

        // The slider spans 20 to 100 and is dragged from 100 to 50; for example, a 12345-byte
        // source gives 123 * 50 = 6150 bytes, not 6172.
        slide(activity.findViewById(R.id.sb_single), 20, 100, 100, 50);
        // whole hundredths of the size, times the percentage
        assertEquals("压缩后：" + FileUtils.FormetFileSize(source.length() / 100 * 50) + "(50%)", estimate.getText().toString());

        save(activity, "保存成功");
        assertTrue(logged("-vcodec libx264 -preset veryslow -crf 28"));
        // The output stays h264 at the source size, 320x240.
        assertEquals("h264\n320\n240", probe(recorded(".mp4 type_video"), "stream=codec_name,width,height"));
    }

    @Test
    public void savingWithoutAVideoAsksForOne() {
        // Started without the path extra, the screen has no video, so save asks for one.
        click(Robolectric.setupActivity(VideoCompressActivity.class), R.id.tv_save);
        assertEquals("请先选择视频", latestToast());
    }

    @Test
    public void anFFmpegErrorIsReported() throws Exception {
        save(open(VideoCompressActivity.class, notAVideo()), "视频压缩失败,请重试");
        // The latest dialog is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, records().size());
    }
}
