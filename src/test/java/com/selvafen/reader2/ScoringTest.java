/*
 * Presses the reader's record key on books written by BookWriter and checks the evaluation panel's
 * text, the result rows and the clips played. Each test opens one ReaderActivity through open and
 * drives keys and the clock through Host. Tests set the ise.score system property to the score
 * they expect the rows to show, and resetScore clears it after every test so no value carries
 * over.
 */
package com.selvafen.reader2;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_MEDIA_RECORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.voice.Record;
import com.selvafen.reader2.voice.VoiceList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Read-aloud scoring (job 13): the record key in study mode. */
@RunWith(RobolectricTestRunner.class)
public class ScoringTest {
    /**
     * newFile throws when the name already exists, so open can be called only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetScore() {
        System.clearProperty("ise.score");
    }

    private ReaderActivity open(BookWriter writer) throws Exception {
        Host.noDownloadService();
        // setup brings the activity through its start-up lifecycle to a resumed, visible state, so
        // keys reach it at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("path", writer.write(folder.newFile("book.hpd")).getPath());
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    /** The evaluation panel's text while it shows. */
    private static String prompt(ReaderActivity activity) {
        TextView text = (TextView) activity.findViewById(R.id.textView);
        // isShown also needs every ancestor visible, so a hidden evaluation panel gives null,
        // which the spread-without-nodes test checks.
        return text.isShown() ? text.getText().toString() : null;
    }

    /** Each row of the result view as "word rating", or the rating alone for one overall row. */
    private static List<String> rows(ReaderActivity activity) {
        ViewGroup view = (ViewGroup) activity.findViewById(R.id.evaluateResult);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // findViewById also matches the row itself; a row with no textView, as in the single
            // overall Chinese result, gives only its rating, e.g. "1.0".
            TextView word = (TextView) view.getChildAt(i).findViewById(R.id.textView);
            float rating = ((RatingBar) view.getChildAt(i).findViewById(R.id.rating)).getRating();
            rows.add(word == null ? "" + rating : word.getText() + " " + rating);
        }
        return rows;
    }

    @Test
    public void recordKeyScoresTheSelectedNodeAndAHighScorePlaysTheRecording() throws Exception {
        List<String> clips = Host.mediaPlayer();
        System.setProperty("ise.score", "5");
        ReaderActivity activity = open(BookWriter.sample());
        Host.key(activity, KEYCODE_DPAD_DOWN);
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("请大声朗读:\r\nNice to meet you.", prompt(activity));
        // Cleared after the first press so the assertion below sees only what plays after the
        // reading is scored.
        clips.clear();
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals(Arrays.asList("nice 5.0", "to 5.0", "meet 5.0", "you 5.0"), rows(activity));
        // Clips are compared only once Host.CLIP_MS of clock time has run; the recording comes
        // last.
        Host.idle(Host.CLIP_MS);
        assertEquals(Arrays.asList("prompt 76", activity.getExternalCacheDir() + "/ise.wav"), clips);

        // A third press starts a new round with the same prompt.
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("请大声朗读:\r\nNice to meet you.", prompt(activity));
    }

    @Test
    public void lowChineseScoreReplaysTheModelVoiceAndNoNetworkAsksForOne() throws Exception {
        List<String> clips = Host.mediaPlayer();
        System.setProperty("ise.score", "1");
        ReaderActivity activity = open(new BookWriter(Book.BOOK_TYPE_CHINESE, "语文")
                .page(true, 1).node(0x1, 20, 20, 380, 80, "", "春天来了"));
        // Read through the private wrapper field so the expected model voice is built from this
        // node's own address and length.
        Node node = ReflectionHelpers.<ReaderWrapper>getField(activity, "wrapper").getBook().getNodes().get(0);
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("请大声朗读:\r\n春天来了", prompt(activity));
        clips.clear();
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals(Arrays.asList("1.0"), rows(activity));
        Host.idle(Host.CLIP_MS);
        assertEquals(Arrays.asList("prompt 197", Host.voice(node.getChineseVoiceAddr(), node.getChineseVoiceLen())), clips);

        // With no active network the next record press shows the connect prompt instead of
        // starting a reading.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("请连接网络", prompt(activity));
    }

    @Test
    public void recordKeyOnASpreadWithoutNodesEvaluatesNothing() throws Exception {
        Host.mediaPlayer();
        // Two pages and no nodes, so neither press leaves a panel showing.
        ReaderActivity activity = open(new BookWriter(Book.BOOK_TYPE_CHINESE, "封面").page(true, 1).page(false, 1));
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals(null, prompt(activity));
    }

    @Test
    public void mathBookRecordsAndPlaysBack() throws Exception {
        List<String> clips = Host.mediaPlayer();
        ReaderActivity activity = open(new BookWriter(Book.BOOK_TYPE_MATH, "数学")
                .page(true, 1).node(0x1, 20, 20, 380, 80, "", "一加一等于二"));
        File recording = new File(activity.getExternalCacheDir(), "reader.amr");
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("请大声朗读", prompt(activity));
        // Between the presses the voice list's current player, a private field, is a Record.
        assertTrue(ReflectionHelpers.getField(VoiceList.getInstance(), "currVoicePlay") instanceof Record);
        clips.clear();
        Host.key(activity, KEYCODE_MEDIA_RECORD);
        assertEquals("播放录音", prompt(activity));
        assertEquals(Arrays.asList(recording.getPath()), clips);
    }
}
