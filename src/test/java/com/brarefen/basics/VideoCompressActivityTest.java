package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brarefen.basics.ui.main.video.VideoCompressActivity;
import com.brarefen.basics.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest extends VideoTestSupport {

    @Test
    public void showsTheEstimateAndReencodes() throws Exception {
        File source = makeVideo("compress.mp4", "320x240", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class).putExtra("path", source.getPath());
        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        TextView estimate = activity.findViewById(R.id.tv_text);
        assertEquals("压缩后：" + FileUtils.FormetFileSize(source.length()) + "(100%)", estimate.getText().toString());

        slide(activity.findViewById(R.id.sb_single), 20, 100, 100, 50);
        // whole hundredths of the size, times the percentage
        assertEquals("压缩后：" + FileUtils.FormetFileSize(source.length() / 100 * 50) + "(50%)", estimate.getText().toString());

        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> "保存成功".equals(latestToast()));
        assertTrue(logged("-vcodec libx264 -preset veryslow -crf 28"));
        List<String> records = records();
        assertEquals(1, records.size());
        assertTrue(records.get(0).endsWith(".mp4 type_video"));
        assertEquals("h264\n320\n240", probe(new File(records.get(0).split(" ")[0]), "stream=codec_name,width,height"));
    }
}
