package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brarefen.basics.ui.main.video.FrameDiagramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FrameDiagramActivityTest extends VideoTestSupport {

    @Test
    public void savesTheFrameOfTheRoundedSecond() throws Exception {
        FrameDiagramActivity activity = open(FrameDiagramActivity.class, makeVideo("frame.mp4", "320x240", 4));
        // a 4 s video gives the range 0..4 with the thumb at 1
        slide(activity.findViewById(R.id.sb_single), 0, 4, 1, 2.6f);
        assertEquals("抽取第3秒", ((TextView) activity.findViewById(R.id.text_view18)).getText().toString());

        save(activity, "图片保存成功");
        assertTrue(logged("-ss 00:00:03 -f mjpeg"));
        assertEquals("mjpeg\n320\n240", probe(recorded(".jpg type_bitmap"), "stream=codec_name,width,height"));
    }

    @Test
    public void anFFmpegErrorClosesTheLoadingDialogAndRecordsNothing() throws Exception {
        File notAVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp4");
        try (FileWriter writer = new FileWriter(notAVideo)) {
            writer.write("not a video");
        }
        FrameDiagramActivity activity = open(FrameDiagramActivity.class, notAVideo);
        click(activity, R.id.tv_save);
        confirm();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("Invalid data found"));
        assertEquals(0, records().size());
    }
}
