/*
 * Robolectric tests of the clip screen. The range slider sets the start and end, and the cut
 * reuses the source's bitrate, size and rate 25, falling back to 500k when the bitrate metadata is
 * null.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.brarefen.basics.ui.main.video.VideoClipActivity;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest extends VideoTestSupport {

    @Test
    public void cutsTheChosenRangeWithTheSourceSettings() throws Exception {
        File source = makeVideo("clip me.mp4", "320x240", 4);
        VideoClipActivity activity = open(VideoClipActivity.class, source);
        RangeSeekBar range = activity.findViewById(R.id.sb_range3);
        // The left thumb goes from 0 to 1 s and the right from 4 to 3 s, giving start 1.0 and
        // length 2.0 in -ss and -t.
        slide(range, 0, 4, 0, 1);
        slide(range, 0, 4, 4, 3);

        save(activity, "保存成功");
        // the bitrate read from the file is a bare number of kbit/s
        String bitrate = probe(source, "format=bit_rate");
        // makeVideo registered this same ffprobe bit_rate as metadata, so integer division by 1000
        // gives the -b:v value; for example, 312345 gives 312k.
        assertTrue(logged("-ss 1.0 -t 2.0 -i " + source.getPath() + " -y -qscale 0 -vcodec libx264 -acodec aac -ac 1 -b:v "
                + Integer.parseInt(bitrate) / 1000 + "k -s 320*240 -r 25 "));
        // The output lasts about 2 s, within 0.2 s.
        assertEquals(2.0, Double.parseDouble(probe(recorded(".mp4 type_video"), "format=duration")), 0.2);
    }

    @Test
    public void aVideoWithoutBitrateMetadataIsCutAt500k() throws Exception {
        File source = makeVideo("no rate.mp4", "320x240", 1);
        // With the bitrate metadata replaced by null, the clip uses 500k.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        save(open(VideoClipActivity.class, source), "保存成功");
        assertTrue(logged("-b:v 500k -s 320*240 -r 25 "));
    }
}
