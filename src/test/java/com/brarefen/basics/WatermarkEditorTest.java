/*
 * Robolectric tests that drive the video watermark editor through its views. Each test opens the
 * editor on a generated 640x480 video, makes a choice, presses the title bar's right button to
 * export, and then checks pixel colours in the exported file or the logged text. tapItem and
 * export are helpers for these tests; the other helpers come from VideoTestSupport.
 */
package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.basics.ui.main.video.VideoAddWatermarkActivity;
import com.brarefen.basics.ui.main.video.VideoEditSuccedActivity;
import com.brarefen.basics.ui.main.video.VideoRemoveWaterMarkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WatermarkEditorTest extends VideoTestSupport {

    /**
     * The generated video handed to each editor. The subtitle test also counts its pixels as the
     * baseline that the export must exceed.
     */
    private File source;
    private VideoAddWatermarkActivity editor;

    @Before
    public void openEditor() throws Exception {
        // External storage is reported as mounted, and the public Movies folder is created, before
        // the editor starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        // twice the editor's 320x240 pixels, so each view pixel stands for two video pixels
        source = makeVideo("editor.mp4", "640x480", 1);
        // The editor is started from caller() with the source path, and startNext returns the
        // activity that this launch opened.
        VideoAddWatermarkActivity.goVideoAddWatermarkActivity(caller(), source.getPath());
        editor = startNext(VideoAddWatermarkActivity.class);
    }

    /**
     * Clicks the list row at the given adapter position. The list is first measured and laid out
     * by hand at 320 by 72, because RecyclerView only creates view holders during layout, and
     * findViewHolderForAdapterPosition returns null for a position that has none.
     */
    private static void tapItem(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 72);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Exports, waits for the result screen and returns the file it shows. */
    private static File export(Activity activity) throws Exception {
        // The wait on isFinishing comes before startNext, so the result screen is taken only after
        // the editor has closed itself.
        click(activity, R.id.tv_title_right);
        waitUntil(activity::isFinishing);
        VideoEditSuccedActivity result = startNext(VideoEditSuccedActivity.class);
        // The output path is read back from the text of the result screen's tv_path.
        return new File(((TextView) result.findViewById(R.id.tv_path)).getText().toString());
    }

    @Test
    public void frameCoversTheWholeVideo() throws Exception {
        tapItem(editor, 0);
        File output = export(editor);
        // 16 equals the whole 4 by 4 square at the top-left corner, so every pixel there must have
        // the frame colour. The 40 by 40 square at 300,220 lies well inside the picture and must
        // have none of it.
        assertEquals(16, count(output, 4, 4, 4, 4, 229, 57, 53));
        assertEquals(0, count(output, 300, 220, 40, 40, 229, 57, 53));
    }

    @Test
    public void stickerStandsWhereItWasDragged() throws Exception {
        click(editor, R.id.tv_three);
        tapItem(editor, 0);
        // the 64-pixel circle starts in the middle (128..192, 88..152) and is moved by -100, -60
        drag(editor.findViewById(R.id.image_editor), 160, 120, 100, 90, 60, 60);
        File output = export(editor);
        // Moved to centre 60,60 in the view, the circle covers 28..92 there and 56..184 in the
        // video on both axes. The square at 118,118, near its new centre, must be all sticker
        // colour, and the square at 318,238, under its old centre 160,120, must hold none.
        assertEquals(16, count(output, 118, 118, 4, 4, 67, 160, 71));
        assertEquals(0, count(output, 318, 238, 4, 4, 67, 160, 71));
    }

    @Test
    public void subtitleIsExportedInItsColour() throws Exception {
        click(editor, R.id.tv_four);
        tapItem(editor, 2);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("HELLO");
        click(editor, R.id.btn_add_text);
        File output = export(editor);
        // the text stands in the middle of the editor, twice as large in the video
        assertTrue(count(output, 200, 180, 240, 120, 255, 0, 0) > count(source, 200, 180, 240, 120, 255, 0, 0) + 100);
    }

    @Test
    public void watermarkIsRemovedInsideTheDraggedRectangle() throws Exception {
        click(editor, R.id.tv_two);
        drag(editor.findViewById(R.id.crop_view), 40, 40, 80, 80, 120, 100);
        export(editor);
        // the rectangle 40,40 to 120,100 of the view is 80,80 to 240,200 of the video
        assertTrue(logged("delogo=x=80:y=80:w=160:h=120:show=0"));
    }

    @Test
    public void nothingChosenIsNotExported() throws Exception {
        click(editor, R.id.tv_title_right);
        // Exporting with nothing chosen, and adding empty text, each only show a toast. The last
        // assertion checks that none of these attempts closed the editor.
        assertEquals("未添加画框", latestToast());
        click(editor, R.id.tv_three);
        click(editor, R.id.tv_title_right);
        assertEquals("未添加水印", latestToast());
        click(editor, R.id.tv_four);
        click(editor, R.id.btn_add_text);
        assertEquals("添加文字不能为空", latestToast());
        click(editor, R.id.tv_title_right);
        assertEquals("未添加字幕", latestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theOtherEditorExportsAFrame() throws Exception {
        // A second editor activity on the same source; its list item at position 1 must put a
        // frame of another colour on the corner square.
        VideoRemoveWaterMarkActivity.goVideoRemoveWaterMarkActivity(caller(), source.getPath());
        VideoRemoveWaterMarkActivity other = startNext(VideoRemoveWaterMarkActivity.class);
        tapItem(other, 1);
        File output = export(other);
        assertEquals(16, count(output, 4, 4, 4, 4, 30, 136, 229));
    }
}
