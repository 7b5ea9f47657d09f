/*
 * Robolectric tests of the noise-reduction screen, which gets its video from a list of files
 * rather than from an Intent. With permissions granted, the list opens, and the picked path is
 * shown and saved into the chosen container. A refused permission or a cancelled list leaves the
 * screen without a video, so save asks for one.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brarefen.basics.ui.main.video.VideoNoiseReductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoNoiseReductionActivityTest extends VideoTestSupport {

    @Test
    public void reducesNoiseOfAPickedVideoIntoThePickedContainer() throws Exception {
        File source = makeVideo("noisy.mp4", "320x240", 1);
        // The permissions are granted in advance, so the row tap opens the list at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        VideoNoiseReductionActivity activity = Robolectric.setupActivity(VideoNoiseReductionActivity.class);
        click(activity, R.id.con_01);
        // The list shows only file names, while the label below then shows the full path.
        assertEquals("noisy.mp4", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(source.getPath(), ((TextView) activity.findViewById(R.id.tv_01)).getText().toString());
        click(activity, R.id.con_05);
        pick("mkv");

        save(activity, "保存成功");
        // The single record is an mkv, which ffprobe names matroska,webm.
        assertEquals("matroska,webm", probe(recorded(".mkv type_video"), "format=format_name"));
    }

    @Test
    public void aRefusedPermissionOrACancelledPickKeepsTheVideoAndSavingAsksForOne() throws Exception {
        makeVideo("noisy.mp4", "320x240", 1);
        VideoNoiseReductionActivity activity = Robolectric.setupActivity(VideoNoiseReductionActivity.class);
        TextView picked = activity.findViewById(R.id.tv_01);
        String before = picked.getText().toString();

        click(activity, R.id.con_01);
        // The request is answered by hand: all three of its permissions are denied, so
        // PermissionManager reports false.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // With the permission refused, no list is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        click(activity, R.id.con_01);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the list leaves the label with its earlier text.
        picker.cancel();
        assertEquals(before, picked.getText().toString());

        click(activity, R.id.tv_save);
        assertEquals("请先选择视频", latestToast());
        // The cancelled picker is still the latest dialog, so save opened no confirm dialog.
        assertSame(picker, ShadowDialog.getLatestDialog());
    }
}
