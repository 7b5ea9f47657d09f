package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarefen.basics.ui.main.video.FormatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormatActivityTest extends VideoTestSupport {

    @Test
    public void convertsToThePickedSizeAndContainerAndRecordsIt() throws Exception {
        File source = makeVideo("my clip.mp4", "320x240", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormatActivity.class).putExtra("path", source.getPath());
        FormatActivity activity = Robolectric.buildActivity(FormatActivity.class, intent).setup().get();

        click(activity, R.id.con_02);
        pick("640x480");
        click(activity, R.id.con_04);
        pick("1500kbs");
        click(activity, R.id.con_03);
        pick("30");
        click(activity, R.id.con_05);
        pick("mkv");
        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> "保存成功".equals(latestToast()));

        assertTrue(logged("-b:v 1500k -s 640*480 -r 30 "));
        List<String> records = records();
        assertEquals(1, records.size());
        File output = new File(records.get(0).split(" ")[0]);
        assertTrue(records.get(0).endsWith(".mkv type_video"));
        assertEquals("640\n480\n30/1\nmatroska,webm", probe(output, "stream=width,height,r_frame_rate:format=format_name"));
    }

    @Test
    public void savingBeforeAVideoIsChosenFails() throws Exception {
        FormatActivity activity = Robolectric.setupActivity(FormatActivity.class);
        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> "格式转换失败,请重试".equals(latestToast()));
        assertEquals(0, records().size());
    }
}
