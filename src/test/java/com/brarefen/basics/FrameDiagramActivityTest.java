package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brarefen.basics.ui.main.video.FrameDiagramActivity;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameDiagramActivityTest extends VideoTestSupport {

    private static FrameDiagramActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameDiagramActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(FrameDiagramActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheFrameOfTheRoundedSecond() throws Exception {
        FrameDiagramActivity activity = open(makeVideo("frame.mp4", "320x240", 4).getPath());
        // a 4 s video gives the range 0..4 with the thumb at 1
        slide(activity.findViewById(R.id.sb_single), 0, 4, 1, 2.6f);
        assertEquals("抽取第3秒", ((TextView) activity.findViewById(R.id.text_view18)).getText().toString());

        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> "图片保存成功".equals(latestToast()));
        assertTrue(logged("-ss 00:00:03 -f mjpeg"));
        List<String> records = records();
        assertEquals(1, records.size());
        assertTrue(records.get(0).endsWith(".jpg type_bitmap"));
        assertEquals("mjpeg\n320\n240", probe(new File(records.get(0).split(" ")[0]), "stream=codec_name,width,height"));
    }

    @Test
    public void anFFmpegErrorClosesTheLoadingDialogAndRecordsNothing() throws Exception {
        File notAVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp4");
        try (FileWriter writer = new FileWriter(notAVideo)) {
            writer.write("not a video");
        }
        FrameDiagramActivity activity = open(notAVideo.getPath());
        click(activity, R.id.tv_save);
        confirm();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("Invalid data found"));
        assertEquals(0, records().size());
    }
}
