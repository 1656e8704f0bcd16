package com.selvafen.reader2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.RectF;
import android.media.MediaRecorder;

import com.selvafen.reader2.view.PageView;
import com.selvafen.reader2.view.PagesLayout;
import com.selvafen.reader2.voice.PromptVoice;
import com.selvafen.reader2.voice.VoiceList;
import com.selvafen.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test helper, used by the tests and the start alike: the host's part of the app under
 * Robolectric. It plays the device's media player (each clip lasts CLIP_MS and is logged by what
 * it is) and microphone, binds the other app's download service, adds storage volumes, and gives
 * touches, keys and time.
 */
public class Host {
    public static final int CLIP_MS = 500;

    /**
     * Sets up the media player and empties the app's voice queue, which outlives a test. Each clip
     * handed to a player is logged as "prompt N", "book ADDR+LEN" or the file it plays.
     */
    public static List<String> mediaPlayer() {
        // Synchronized because players can be started off the main looper while a test reads or
        // clears the list.
        final List<String> clips = Collections.synchronizedList(new ArrayList<String>());
        // Cleared before any player starts, so a voice left over from an earlier test never names
        // a clip.
        VoiceList.clearVoiceList();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                clips.add(clipName(dataSource));
                // Every clip reports a CLIP_MS (500 ms) duration and no preparation delay, so one
                // clip ends after idle(500).
                return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
            }
        });
        return clips;
    }

    /**
     * The queue's current voice is the one being handed to the player; a player started outside
     * the queue is named by its data source.
     */
    private static String clipName(DataSource dataSource) {
        // A current voice in the queue takes precedence over the player's data source when naming
        // the clip.
        Object voice = ReflectionHelpers.getField(VoiceList.getInstance(), "currVoicePlay");
        String name = voice != null ? voice.toString() : ReflectionHelpers.<String>getField(dataSource, "dataSource");
        if (name.startsWith("reader.mp3 ")) {
            // "reader.mp3 " is 11 characters, so the address runs from index 11 to the '+'. For
            // example, "reader.mp3 4096+300" gives 4096.
            int addr = Integer.parseInt(name.substring(11, name.indexOf('+')));
            Context context = RuntimeEnvironment.getApplication();
            // The first id whose prompt starts at this address names the clip. An address that no
            // id in 0..1199 matches is logged under its raw name.
            for (int id = 0; id < 1200; id++) {
                if (PromptVoice.getPromptVoice(context, id)[0] == addr) {
                    return "prompt " + id;
                }
            }
        }
        return name;
    }

    /**
     * The device's microphone in a quiet room, a shadow of MediaRecorder that robolectric.properties
     * gives every test and the start: a recording in the AMR_NB format leaves at its output file,
     * when it starts, the AMR header and a few silent (no-data) frames.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private static final int FRAMES = 10;
        private static final byte NO_DATA_FRAME = 0x7C;

        @Override
        @Implementation
        protected void start() {
            super.start();
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                byte[] header = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
                // The six-byte header followed by FRAMES one-byte frames makes a 16-byte file.
                byte[] clip = Arrays.copyOf(header, header.length + FRAMES);
                Arrays.fill(clip, header.length, clip.length, NO_DATA_FRAME);
                try {
                    Files.write(new File(getOutputPath()).toPath(), clip);
                } catch (IOException e) {
                    // start() declares no checked exception, so a failed write is rethrown and
                    // fails the test.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The same name the media provider logs for a book voice, so tests compare clips against it.
     */
    public static String voice(int addr, int len) {
        return "book " + addr + "+" + len;
    }

    /** The other app's download service, bound to its stand-in. */
    public static void downloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.selvafen.service", "com.selvafen.service.DownloadService"),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    /** A device without the other app: binding its service fails. */
    public static void noDownloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.selvafen.service.DownloadService");
    }

    public static void addVolume(File dir) {
        ShadowStorageManager storage = shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class));
        // The id comes from the directory's hash, so volumes for different directories normally
        // get different ids.
        storage.addStorageVolume(new StorageVolumeBuilder("volume" + dir.hashCode(), dir, dir.getName(),
                Process.myUserHandle(), "mounted").build());
    }

    /** Runs the main looper's clock for ms. */
    public static void idle(long ms) {
        // Advances the clock and runs every message that falls due. idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A touch at (x, y) in page-image pixels of the spread: the right page starts after the left
     * page's width.
     */
    public static void tap(Activity activity, int x, int y) {
        PagesLayout pages = (PagesLayout) activity.findViewById(R.id.pagesLayout);
        PageView left = (PageView) pages.getChildAt(0);
        // Example: with a left page 400 wide, x = 450 lands on the right page at px = 50.
        PageView page = x < left.getContentWidth() ? left : (PageView) pages.getChildAt(1);
        int px = page == left ? x : x - left.getContentWidth();
        RectF point = new RectF();
        // A zero-size rect maps a single point from image pixels to view pixels. The page's offset
        // then makes it a point in the layout's coordinates.
        page.mapRect(point, new RectF(px, y, px, y));
        float vx = page.getLeft() + point.left;
        float vy = page.getTop() + point.top;
        long now = System.currentTimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy, 0));
        idle(0);
    }

    /**
     * A touch on a button, down and up, as its OnTouchListener gets it: the reader's buttons are
     * disabled while the pages are selected, and the reader's onTouch acts for them.
     */
    public static void click(View button) {
        // Reached by reflection because Android does not hand touches to a disabled view's
        // OnTouchListener, so dispatching to the button would do nothing.
        Object listenerInfo = ReflectionHelpers.callInstanceMethod(button, "getListenerInfo");
        View.OnTouchListener listener = ReflectionHelpers.getField(listenerInfo, "mOnTouchListener");
        long now = System.currentTimeMillis();
        listener.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        listener.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    /** A key press, down and up, to the activity or to a popup's view. */
    public static void key(Object target, int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (target instanceof Activity) {
                ((Activity) target).dispatchKeyEvent(event);
            } else {
                ((View) target).dispatchKeyEvent(event);
            }
        }
        // Runs the work the key posted before the test checks its effect.
        idle(0);
    }
}
