package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarefen.basics.ui.main.video.VideoClipActivity;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest extends VideoTestSupport {

    @Test
    public void cutsTheChosenRangeWithTheSourceSettings() throws Exception {
        File source = makeVideo("clip me.mp4", "320x240", 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipActivity.class).putExtra("path", source.getPath());
        VideoClipActivity activity = Robolectric.buildActivity(VideoClipActivity.class, intent).setup().get();
        RangeSeekBar range = activity.findViewById(R.id.sb_range3);
        slide(range, 0, 4, 0, 1);
        slide(range, 0, 4, 4, 3);

        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> "保存成功".equals(latestToast()));
        // the bitrate read from the file is a bare number of kbit/s
        String bitrate = probe(source, "format=bit_rate");
        assertTrue(logged("-ss 1.0 -t 2.0 -i " + source.getPath() + " -y -qscale 0 -vcodec libx264 -acodec aac -ac 1 -b:v "
                + Integer.parseInt(bitrate) / 1000 + "k -s 320*240 -r 25 "));
        List<String> records = records();
        assertEquals(1, records.size());
        File output = new File(records.get(0).substring(0, records.get(0).lastIndexOf(' ')));
        assertEquals(2.0, Double.parseDouble(probe(output, "format=duration")), 0.2);
    }
}
