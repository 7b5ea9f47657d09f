/*
 * Robolectric tests of playing a video by address and of the result screen. An empty address is
 * refused with a toast and starts nothing. A filled one starts the player screen, and the result
 * screen shows the saved path and plays it.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.brarefen.basics.ui.main.video.VideoEditSuccedActivity;
import com.brarefen.basics.ui.main.video.VideoExtractActivity;
import com.brarefen.basics.ui.main.video.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoExtractActivityTest extends VideoTestSupport {

    @Test
    public void playsTheAddressAndRefusesAnEmptyOne() {
        VideoExtractActivity activity = Robolectric.setupActivity(VideoExtractActivity.class);
        click(activity, R.id.iv_extract);
        assertEquals("播放地址不能为空", latestToast());
        // peekNextStartedActivity leaves the queue as it is, so null shows that the refused tap
        // started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((EditText) activity.findViewById(R.id.edit_video_path)).setText("http://localhost/movie.mp4");
        click(activity, R.id.iv_extract);
        // startNext checks that the queued Intent names the player screen, then builds that screen
        // from the Intent.
        VideoPlayActivity player = startNext(VideoPlayActivity.class);
        assertTrue(((VideoView) player.findViewById(R.id.player)).isPlaying());
    }

    @Test
    public void resultScreenShowsAndPlaysTheFile() throws Exception {
        String path = makeVideo("result.mp4", "320x240", 1).getPath();
        // The static starter is called from a plain Activity, so the Intent it queues is what
        // startNext opens next.
        VideoEditSuccedActivity.goVideoEditSuccedActivity(caller(), path);
        VideoEditSuccedActivity result = startNext(VideoEditSuccedActivity.class);
        // The path passed to the starter is shown unchanged on the result screen.
        assertEquals(path, ((TextView) result.findViewById(R.id.tv_path)).getText().toString());
        assertTrue(((VideoView) result.findViewById(R.id.player)).isPlaying());
    }
}
