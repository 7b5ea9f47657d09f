package com.brarefen.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brarefen.basics.db.DatabaseManager;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Makes small videos with ffmpeg and sets the host up as a device would have it: the media
 * answers for those files, and the players' media info.
 */
public abstract class VideoTestSupport {

    protected static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Before
    public void setUpHost() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // each test has a new application and so a new database
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A test video in the device's Movies folder, registered with the media shadows. */
    protected static File makeVideo(String name, String size, double seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-b:v", "300k", file.getPath());
        String[] info = probe(file, "stream=width,height:format=duration,bit_rate").split("\n");
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(info[2]) * 1000)));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, info[3]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", Integer.parseInt(info[0]), Integer.parseInt(info[1]));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        return file;
    }

    /** A file that ffmpeg can't read as a video. */
    protected static File notAVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp4");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not a video");
        }
        return file;
    }

    /** ffprobe's values of the given entries, one a line. */
    protected static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(output, process.waitFor() == 0);
        return output;
    }

    /** Lets the main thread run until the condition holds, as background work finishes. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the latest toast, which utilcode shows in a view of its own. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The rows of the record table, as "path type". */
    protected static List<String> records() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT path, type FROM record", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return rows;
    }

    /** The screen, started by an Intent with the extra "path". */
    protected static <T extends Activity> T open(Class<T> type, File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("path", video.getPath());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps save, confirms, and waits for the toast that tells how it went. */
    protected static void save(Activity activity, String toast) throws InterruptedException {
        click(activity, R.id.tv_save);
        confirm();
        waitUntil(() -> toast.equals(latestToast()));
    }

    /** The one file recorded, whose path and type end as given. */
    protected static File recorded(String ending) {
        List<String> rows = records();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(ending));
        return new File(rows.get(0).substring(0, rows.get(0).lastIndexOf(' ')));
    }

    /** A screen to start others from, as the app's own screens do. */
    protected static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen that the app asked to open last, started from its Intent. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger that goes down at the first point, moves through the others and lifts at the last. */
    protected static void drag(View view, float... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, points[i], points[i + 1], 0));
        }
    }

    /** How many pixels of the rectangle, in the video's first frame, are near the colour. */
    protected static int count(File video, int x, int y, int w, int h, int red, int green, int blue) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=" + w + ":" + h + ":" + x + ":" + y, "-f", "rawvideo", "-").start();
        byte[] rgb = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        int near = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            if (Math.abs((rgb[i] & 0xFF) - red) < 40 && Math.abs((rgb[i + 1] & 0xFF) - green) < 40 && Math.abs((rgb[i + 2] & 0xFF) - blue) < 40) {
                near++;
            }
        }
        return near;
    }

    /** Whether a log line holds the text. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Drags a slider's nearer thumb to the value, in a range from min to max. */
    protected static void slide(RangeSeekBar bar, float min, float max, float from, float to) {
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * radius;
        drag(bar, radius + width * (from - min) / (max - min), 10, radius + width * (to - min) / (max - min), 10);
    }

    /** Taps the view, then lets the main thread run. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the confirm button of the dialog on screen. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry with that key in the popup list on screen. */
    protected static void pick(String key) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(list.getItemAtPosition(i))) {
                View item = list.getAdapter().getView(i, null, list);
                list.performItemClick(item, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }
}
