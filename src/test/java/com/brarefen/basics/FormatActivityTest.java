/*
 * Robolectric tests of the format screen, driven through VideoTestSupport. A clip made by ffmpeg
 * is opened, popup choices are picked and save is confirmed. The result is then checked in the
 * log, in the record table and with ffprobe.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.brarefen.basics.ui.main.video.FormatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FormatActivityTest extends VideoTestSupport {

    @Test
    public void convertsToThePickedSizeAndContainerAndRecordsIt() throws Exception {
        File source = makeVideo("my clip.mp4", "320x240", 2);
        FormatActivity activity = open(FormatActivity.class, source);

        // Each option row opens a popup, and pick chooses the entry by its shown key.
        click(activity, R.id.con_02);
        pick("640x480");
        click(activity, R.id.con_04);
        pick("1500kbs");
        click(activity, R.id.con_03);
        pick("30");
        click(activity, R.id.con_05);
        pick("mkv");
        save(activity, "保存成功");

        // The bitrate, size (width*height) and frame rate picked above appear together in the
        // logged command.
        assertTrue(logged("-b:v 1500k -s 640*480 -r 30 "));
        // ffprobe prints one value a line: width, height, frame rate as a fraction, then the
        // container name that mkv maps to.
        assertEquals("640\n480\n30/1\nmatroska,webm", probe(recorded(".mkv type_video"), "stream=width,height,r_frame_rate:format=format_name"));
    }

    @Test
    public void savingBeforeAVideoIsChosenFails() throws Exception {
        FormatActivity activity = Robolectric.setupActivity(FormatActivity.class);
        // Opened with no path extra, so save has no video to convert and must fail without adding
        // a record.
        save(activity, "格式转换失败,请重试");
        assertEquals(0, records().size());
    }

    @Test
    public void aVideoWithoutBitrateMetadataConvertsAt500k() throws Exception {
        File source = makeVideo("no rate.mp4", "320x240", 1);
        // Null bitrate metadata makes the screen fall back to 500k; the 320x240 size and rate 25
        // match what makeVideo registered.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        save(open(FormatActivity.class, source), "保存成功");
        assertTrue(logged("-b:v 500k -s 320*240 -r 25 "));
    }
}
