/*
 * Drives the shared VoiceList queue on Robolectric's looper, with Host.idle advancing time. It
 * checks that voices play one at a time and in order, that a failing file is skipped, that
 * clearing stops and drops everything, and how prompt clips and page numbers map to prompt ids.
 * The list from Host.mediaPlayer is read as the labels of the clips started so far.
 */
package com.selvafen.reader2.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.selvafen.reader2.BookWriter;
import com.selvafen.reader2.Host;
import com.selvafen.reader2.module.ReaderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the ids that null voices hand to their callbacks. JUnit builds a new instance for
     * each test, so the list starts empty every time.
     */
    private final List<Integer> done = new ArrayList<>();

    @Test
    public void playsQueuedVoicesOneAtATimeInOrderSkippingFailures() {
        List<String> clips = Host.mediaPlayer();
        VoiceList.addPromptVoice(context, 25);
        VoiceList.addFileVoice("/no/such/voice.mp3");
        VoiceList.addNullVoice(300, done::add, 7);
        VoiceList.addPromptVoice(context, 13);
        // Timeline: prompt 25 takes CLIP_MS, the missing file is skipped, the 300 ms null voice
        // runs until CLIP_MS + 300, and then prompt 13 starts. At CLIP_MS + 250 the null voice is
        // still waiting; at CLIP_MS + 350 id 7 has been reported and prompt 13 has begun.
        Host.idle(Host.CLIP_MS - 50);
        assertEquals(Arrays.asList("prompt 25"), clips);
        Host.idle(300);
        assertEquals(Arrays.asList("prompt 25"), clips);
        assertTrue(done.isEmpty());
        Host.idle(100);
        assertEquals(Arrays.asList(7), done);
        assertEquals(Arrays.asList("prompt 25", "prompt 13"), clips);
    }

    @Test
    public void clearStopsTheCurrentVoiceSilentlyAndDropsTheRest() {
        List<String> clips = Host.mediaPlayer();
        VoiceList.addNullVoice(300, done::add, 1);
        VoiceList.addPromptVoice(context, 13);
        Host.idle(100);
        // Clearing during the null voice's wait drops its callback and the queued prompt 13, so
        // nothing is reported or played afterward.
        VoiceList.clearVoiceList();
        Host.idle(1000);
        assertTrue(done.isEmpty());
        assertTrue(clips.isEmpty());

        VoiceList.addPromptVoice(context, 14);
        VoiceList.addNullVoice(0, done::add, 2);
        Host.idle(100);
        // The player of the voice now playing is read through the private fields currVoicePlay and
        // mediaPlayer, so the test can check that clearing ends it.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(VoiceList.getInstance(), "currVoicePlay"), "mediaPlayer");
        VoiceList.clearVoiceList();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // After a clear, the queue accepts and plays new voices again.
        VoiceList.addNullVoice(0, done::add, 3);
        Host.idle(1000);
        assertEquals(Arrays.asList("prompt 14"), clips);
        assertEquals(Arrays.asList(3), done);
    }

    @Test
    public void promptsHaveTheirOwnClipsAndPagesAreSpokenByPrompts() throws Exception {
        // Sets the static promptVoice field to null, so the lookups below do not depend on what an
        // earlier test left there.
        ReflectionHelpers.setStaticField(PromptVoice.class, "promptVoice", null);
        // Each id from 0 to 1199 maps to a byte range of the reader.mp3 asset that must equal
        // BookWriter.mp3(id). Ids outside that range give {0, 0}.
        for (int id = 0; id < 1200; id++) {
            int[] range = PromptVoice.getPromptVoice(context, id);
            assertArrayEquals(BookWriter.mp3(id), new AssetFileVoicePlay(context, "reader.mp3", range[0], range[1]).readClip());
        }
        assertArrayEquals(new int[] {0, 0}, PromptVoice.getPromptVoice(context, -1));
        assertArrayEquals(new int[] {0, 0}, PromptVoice.getPromptVoice(context, 1200));

        List<String> clips = Host.mediaPlayer();
        ReaderModel model = new ReaderModel(context, null, null);
        for (int page : new int[] {1, 300, 305, 310}) {
            model.playPage(page);
        }
        // The four pages queue fourteen prompts, and 15 clip lengths leave time for all of them to
        // finish.
        Host.idle(15 * Host.CLIP_MS);
        List<String> expected = new ArrayList<>();
        for (int id : new int[] {466, 765, 156, 118, 126, 115, 120, 157, 156, 118, 126, 116, 125, 157}) {
            expected.add("prompt " + id);
        }
        assertEquals(expected, clips);
    }
}
