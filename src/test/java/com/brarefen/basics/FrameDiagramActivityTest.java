/*
 * Robolectric tests of the frame screen, which saves one frame of a video as a JPEG. They cover
 * the rounded second, picking a video from a list, and a file that ffmpeg rejects.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brarefen.basics.ui.main.video.FrameDiagramActivity;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrameDiagramActivityTest extends VideoTestSupport {

    @Test
    public void savesTheFrameOfTheRoundedSecond() throws Exception {
        FrameDiagramActivity activity = open(FrameDiagramActivity.class, makeVideo("frame.mp4", "320x240", 4));
        RangeSeekBar bar = activity.findViewById(R.id.sb_single);
        // a 4 s video gives the range 0..4 with the thumb at 1
        slide(bar, 0, 4, 1, 2.6f);
        // 2.6 s rounds to second 3, which the label shows and ffmpeg gets as -ss 00:00:03.
        assertEquals("抽取第3秒", ((TextView) activity.findViewById(R.id.text_view18)).getText().toString());

        save(activity, "图片保存成功");
        assertTrue(logged("-ss 00:00:03 -f mjpeg"));
        // The single record is an MJPEG image at the source size, 320x240.
        assertEquals("mjpeg\n320\n240", probe(recorded(".jpg type_bitmap"), "stream=codec_name,width,height"));

        // the video's end has no frame left to take
        slide(bar, 0, 4, 2.6f, 4);
        // The failed save adds nothing, so the one record is still the earlier one.
        save(activity, "图片截取失败,请重试");
        assertEquals(1, records().size());
    }

    @Test
    public void aPickedVideoUnderTwoSecondsGivesItsFirstSecond() throws Exception {
        makeVideo("short.mp4", "320x240", 1.5);
        // The permissions are granted in advance, so the row tap below opens the video list
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        FrameDiagramActivity activity = Robolectric.setupActivity(FrameDiagramActivity.class);
        // Before a video is chosen, save only shows the choose-first toast and opens no dialog.
        click(activity, R.id.tv_save);
        assertEquals("请先选择视频", latestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(activity, R.id.con_01);
        // Row 0 is short.mp4, the only video made; at 1.5 s long it gives second 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        save(activity, "图片保存成功");
        assertTrue(logged("-ss 00:00:01 -f mjpeg"));
    }

    @Test
    public void anFFmpegErrorIsReportedAndRecordsNothing() throws Exception {
        FrameDiagramActivity activity = open(FrameDiagramActivity.class, notAVideo());
        save(activity, "图片截取失败,请重试");
        // After the failure, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // ffmpeg's own error text reaches the log.
        assertTrue(logged("Invalid data found"));
        assertEquals(0, records().size());
    }
}
