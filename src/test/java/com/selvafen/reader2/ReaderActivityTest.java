/*
 * Robolectric tests of ReaderActivity that build small books with BookWriter and open them through
 * an intent carrying their path. The reader is judged by the clips Host's media player logs, the
 * page widths shown, popups, toasts and saved preferences. setUp runs before each test, so every
 * test gets a fresh clip log and a device where binding the download service fails. The open
 * helpers keep the controller for the lifecycle calls some tests make and let 20 s of looper time
 * pass. after and read then take clip snapshots over fixed stretches of looper time, while a few
 * quiz and QR-code steps also need real time.
 */
package com.selvafen.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.module.ReaderStudy;
import com.selvafen.reader2.view.PageView;
import com.selvafen.reader2.view.PagesLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The synchronized log that Host.mediaPlayer fills; tests clear it and take snapshots of it,
     * since the player provider keeps appending to this same list.
     */
    private List<String> clips;
    /**
     * Set by each open call, so pause and the other lifecycle steps act on the activity opened
     * last.
     */
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() {
        // A new log and an emptied voice queue for every test.
        clips = Host.mediaPlayer();
        Host.noDownloadService();
    }

    /** Four pages (two spreads) told apart by their widths 300, 310, 320, 330. */
    private static BookWriter widths(int type) {
        // Pages are indexed 0 to 3 in this order, so index 2 shows 320 on the left and 330 on the
        // right, as the first two tests check.
        return new BookWriter(type, "widths").page(true, 1).width(300).page(false, 1).width(310)
                .page(true, 2).width(320).page(false, 2).width(330);
    }

    /** Node 0 read, 1 hidden, 2 voiceless, 3 flagged 0x4000 (keys only), 4 read. */
    private static BookWriter walk() {
        // The tests below show down keys visiting 0, 3, 4 and wrapping to 0, while the teach pass
        // reads only 0 and 4.
        return new BookWriter(Book.BOOK_TYPE_ENGLISH, "walk").page(true, 1)
                .node(0x1, 20, 20, 180, 60, "one", "一")
                .node(0x200, 20, 80, 180, 120, "hidden", "隐")
                .node(0x1, 20, 140, 180, 180, "mute", "哑").voiceless()
                .page(false, 1)
                .node(0x4000, 20, 20, 180, 60, "page", "页")
                .node(0x1, 20, 80, 180, 120, "two", "二");
    }

    /** A 400 wide left page and a 200 wide right page. */
    private static BookWriter sides() {
        // From start (x 20–100, y 20–60), stepping right passes over the voiceless node at x 105
        // and the lower far node to reach near, then edge, then node 5, which starts at spread x
        // 400 + 20.
        return new BookWriter(Book.BOOK_TYPE_ENGLISH, "sides").page(true, 1).width(400)
                .node(0x1, 20, 20, 100, 60, "start", "始")
                .node(0x1, 150, 20, 230, 60, "near", "近")
                .node(0x1, 120, 300, 200, 340, "far", "远")
                .node(0x1, 105, 20, 140, 60, "mute", "哑").voiceless()
                .node(0x1, 300, 20, 380, 60, "edge", "边")
                .page(false, 1).width(200)
                .node(0x1, 20, 20, 100, 60, "right", "右");
    }

    /**
     * Writes to a fresh temporary file on each call, so a page saved under an earlier file's path
     * does not apply.
     */
    private ReaderActivity open(BookWriter writer) throws Exception {
        return open(writer.write(folder.newFile()));
    }

    /**
     * A null file sends an intent with no path extra, which the first test uses to open the sample
     * book. The 20 s idle lets the start-up prompts and any reading that opening triggers finish
     * before the caller looks at clips.
     */
    private ReaderActivity open(File file) {
        Intent intent = new Intent();
        if (file != null) {
            intent.putExtra("path", file.getPath());
        }
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        Host.idle(20000);
        return controller.get();
    }

    /**
     * Goes through the activity's private wrapper field on each call, so it returns the book
     * currently loaded even after the book is replaced.
     */
    private static Book book(ReaderActivity a) {
        return ReflectionHelpers.<ReaderWrapper>getField(a, "wrapper").getBook();
    }

    /**
     * Expected clip names in Host.voice's "book ADDR+LEN" form, so they compare equal to logged
     * clips.
     */
    private static String en(ReaderActivity a, int node) {
        Node n = book(a).getNodes().get(node);
        return Host.voice(n.getEnglishVoiceAddr(), n.getEnglishVoiceLen());
    }

    private static String zh(ReaderActivity a, int node) {
        Node n = book(a).getNodes().get(node);
        return Host.voice(n.getChineseVoiceAddr(), n.getChineseVoiceLen());
    }

    private static PageView page(ReaderActivity a, int i) {
        return (PageView) ((PagesLayout) a.findViewById(R.id.pagesLayout)).getChildAt(i);
    }

    /**
     * The activity's private button array; these tests use indices 0 to 4.
     */
    private static View button(ReaderActivity a, int i) {
        return ReflectionHelpers.<View[]>getField(a, "buttons")[i];
    }

    /** A touch on button i of the row, reached by the menu key as on the box. */
    private static void press(ReaderActivity a, int i) {
        // Only the first press needs the menu key: the prev/next test clicks again afterwards
        // without it.
        Host.key(a, KeyEvent.KEYCODE_MENU);
        Host.click(button(a, i));
    }

    /** The text of the node popup on show, or null. */
    private static String popupText() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup may already be hidden; a hidden or absent popup gives null, as after
        // the 5.5 s wait in the touch test.
        return w != null && w.isShowing() ? ((TextView) w.getContentView().findViewById(R.id.textView)).getText().toString() : null;
    }

    /** Presses key, then centre, and returns the clip that centre started. */
    private String read(ReaderActivity a, int key) {
        Host.key(a, key);
        // Cleared after the move key, so the returned clip can only come from centre; the 10 ms
        // idle gives the player time to receive it.
        clips.clear();
        Host.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.idle(10);
        return clips.get(clips.size() - 1);
    }

    private List<String> after(long ms) {
        Host.idle(ms);
        // Copies into a fresh array first, so clearing the shared log below leaves the returned
        // list intact.
        List<String> played = Arrays.asList(clips.toArray(new String[0]));
        clips.clear();
        return played;
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    private static String prompt(int n) {
        return "prompt " + n;
    }

    @Test
    public void opensTheSavedSpreadWithQrCodeAndTheRowForItsType() throws Exception {
        File file = widths(Book.BOOK_TYPE_ENGLISH).write(folder.newFile());
        // Page index 2 is saved under the file's path in the "books" preferences, the same store
        // the pause test reads, so the reader opens on the second spread.
        RuntimeEnvironment.getApplication().getSharedPreferences("books", Context.MODE_PRIVATE).edit().putInt(file.getPath(), 2).commit();
        ReaderActivity a = open(file);
        assertEquals(320, page(a, 0).getContentWidth());
        assertEquals(330, page(a, 1).getContentWidth());
        assertEquals(prompt(25), clips.get(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.english_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.other_layout).getVisibility());
        ImageView qrcode = a.findViewById(R.id.iv_qrcode);
        // The drawable may not be set yet, so this polls up to 100 times, each with 50 ms of real
        // sleep plus a looper idle: about 5 s at most.
        for (int i = 0; i < 100 && qrcode.getDrawable() == null; i++) {
            Thread.sleep(50);
            Host.idle(0);
        }
        assertEquals(150, ((BitmapDrawable) qrcode.getDrawable()).getBitmap().getWidth());

        // A Chinese book with no saved page opens at index 0 and shows the other row instead of
        // the English one.
        a = open(widths(Book.BOOK_TYPE_CHINESE));
        assertEquals(300, page(a, 0).getContentWidth());
        assertEquals(View.GONE, a.findViewById(R.id.english_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.other_layout).getVisibility());

        // no path: the sample book copied to the data path
        ReaderApplication.copyData(RuntimeEnvironment.getApplication());
        // copyData must run before this open so that the sample book exists at the absolute path
        // the reader loads, as the filename check confirms.
        a = open((File) null);
        assertEquals(ReaderApplication.getAbsPath(a), book(a).getFilename());
        assertEquals("英语样书", book(a).getTitle());

        // as on a device, a reader finished in onStart is not resumed
        File bad = folder.newFile();
        Files.write(bad.toPath(), "not a book".getBytes());
        a = Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra("path", bad.getPath())).create().start().get();
        assertEquals("课本文件错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void prevAndNextTurnASpreadWithinTheBookAndThePageIsSavedOnPause() throws Exception {
        File file = widths(Book.BOOK_TYPE_ENGLISH).write(folder.newFile());
        ReaderActivity a = open(file);
        // One press of button 1 moves a whole spread, from index 0 to 2.
        press(a, 1);
        assertEquals(2, book(a).getCurrPage());
        assertEquals(320, page(a, 0).getContentWidth());
        // Index becomes 3, but the spread shown stays the same.
        Host.click(button(a, 1));
        assertEquals(3, book(a).getCurrPage());
        assertEquals(320, page(a, 0).getContentWidth());
        // Two prevs bring the index back to 0, the first spread.
        Host.click(button(a, 0));
        Host.click(button(a, 0));
        assertEquals(0, book(a).getCurrPage());
        assertEquals(300, page(a, 0).getContentWidth());
        assertEquals(310, page(a, 1).getContentWidth());
        Host.click(button(a, 1));
        // Pausing must write the current index, 2, to preferences.
        controller.pause();
        assertEquals(2, a.getSharedPreferences("books", Context.MODE_PRIVATE).getInt(file.getPath(), -1));
        a = open(file);
        assertEquals(2, book(a).getCurrPage());
        assertEquals(330, page(a, 1).getContentWidth());
        // screen off and on: the book is opened again at the saved page and the last one released
        Book last = book(a);
        controller.pause().stop().restart().resume();
        assertNull(last.readBookImage());
        assertEquals(2, book(a).getCurrPage());
    }

    @Test
    public void teachReadsEachVoicedNodeHighlightedThenPrompt13AndTheButtonFlipsLanguage() throws Exception {
        ReaderActivity a = open(walk());
        // Opening runs a teach pass in English: node 1 (0x200), node 2 (voiceless) and node 3
        // (0x4000) are skipped, and prompt 13 ends the pass.
        assertEquals(list(prompt(25), prompt(25), en(a, 0), en(a, 4), prompt(13)), after(0));

        press(a, 2);
        // Button 2 restarts the pass in Chinese. Within 600 ms node 0 plays, with a highlight rect
        // set on the left page and its Chinese text in the popup.
        assertEquals(list(prompt(25), zh(a, 0)), after(600));
        assertNotNull(ReflectionHelpers.getField(page(a, 0), "rect"));
        assertEquals("一", popupText());
        // Nothing new plays between 600 and 1900 ms, though each clip lasts 500 ms (Host.CLIP_MS).
        // Node 4 starts between 1900 and 2100 ms, and the highlight moves to the right page.
        assertEquals(list(), after(1300));
        assertEquals(list(zh(a, 4)), after(200));
        assertNull(ReflectionHelpers.getField(page(a, 0), "rect"));
        assertNotNull(ReflectionHelpers.getField(page(a, 1), "rect"));
        assertEquals("二", popupText());
        assertEquals(list(prompt(13)), after(20000));
        // Once the pass ends, the wrapper's model is a ReaderStudy.
        assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "wrapper"), "model") instanceof ReaderStudy);

        // Pressing button 2 a second time goes back to the English pass.
        press(a, 2);
        assertEquals(list(prompt(25), en(a, 0), en(a, 4), prompt(13)), after(20000));
    }

    @Test
    public void aTouchReadsEnglishThenChineseOnEitherPageAndTheTextHides() throws Exception {
        ReaderActivity a = open(sides());
        clips.clear();
        // x 450 is 50 past the left page's 400 width, so Host.tap maps it onto the right page,
        // where node 5 spans x 20–100.
        Host.tap(a, 400 + 50, 40);
        assertEquals(list(en(a, 5)), after(100));
        assertEquals("right", popupText());
        // A second touch on the same node plays its Chinese voice and shows its Chinese text.
        Host.tap(a, 400 + 50, 40);
        assertEquals(list(zh(a, 5)), after(100));
        assertEquals("右", popupText());
        // After 5.5 s with no touch, no popup is showing.
        Host.idle(5500);
        assertNull(popupText());
        // A touch on a different node starts again from English.
        Host.tap(a, 60, 40);
        assertEquals(list(en(a, 0)), after(100));
        assertEquals("start", popupText());
    }

    @Test
    public void upAndDownWalkTheNormalNodesAndWrap() throws Exception {
        ReaderActivity a = open(walk());
        // With nothing selected, down gives 0, 3, 4, then wraps to 0; node 3 (0x4000) is visited,
        // but nodes 1 and 2 never are.
        int[] down = {0, 3, 4, 0};
        for (int node : down) {
            assertEquals(en(a, node), read(a, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        // From node 0, up wraps to 4 and walks back through 3 to 0.
        int[] up = {4, 3, 0};
        for (int node : up) {
            assertEquals(en(a, node), read(a, KeyEvent.KEYCODE_DPAD_UP));
        }
    }

    @Test
    public void leftAndRightPickTheNearestNodeOnThatSideAcrossPagesOfOtherWidths() throws Exception {
        ReaderActivity a = open(sides());
        // The touch selects node 0 before any side key.
        Host.tap(a, 60, 40);
        // Right from 0 reaches near (1), skipping mute (3, voiceless) and far (2, lower down),
        // then edge (4), then node 5 across the page boundary; the lefts retrace that path.
        int[][] steps = {{KeyEvent.KEYCODE_DPAD_RIGHT, 1}, {KeyEvent.KEYCODE_DPAD_RIGHT, 4}, {KeyEvent.KEYCODE_DPAD_RIGHT, 5},
                {KeyEvent.KEYCODE_DPAD_LEFT, 4}, {KeyEvent.KEYCODE_DPAD_LEFT, 1}, {KeyEvent.KEYCODE_DPAD_LEFT, 0}};
        for (int[] step : steps) {
            assertEquals(en(a, step[1]), read(a, step[0]));
        }
        // nothing further left: the selection stays, so centre reads it again, in Chinese
        assertEquals(zh(a, 0), read(a, KeyEvent.KEYCODE_DPAD_LEFT));
        // a node from before the list was rebuilt (a late message of the last mode) keeps the selection
        Node stale = book(a).getNodes().get(5);
        book(a).setCurrPage(0);
        ReflectionHelpers.<ReaderWrapper>getField(a, "wrapper").onNodeChanged(stale);
        // Right must still give node 1, the same step as from node 0 above.
        assertEquals(en(a, 1), read(a, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void menuSwitchesToTheRowBackLeavesItAndTwoBacksWithin10sClose() throws Exception {
        ReaderActivity a = open(walk());
        PagesLayout pages = a.findViewById(R.id.pagesLayout);
        // Menu enters the row: the pages are disabled and focus starts on button 1.
        Host.key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(pages.isDisable());
        assertTrue(button(a, 1).isFocused() && button(a, 1).isSelected() && button(a, 1).isEnabled());
        Host.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(button(a, 2).isFocused() && button(a, 2).isSelected());
        assertFalse(button(a, 1).isSelected());
        // Three ups from button 2 go to 1, then 0, then wrap to 4.
        for (int i = 0; i < 3; i++) {
            Host.key(a, KeyEvent.KEYCODE_DPAD_UP);
        }
        assertTrue(button(a, 4).isFocused() && button(a, 4).isSelected());
        // Back inside the row only leaves it: the pages take input again and button 4 is disabled.
        Host.key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(pages.isDisable());
        assertFalse(button(a, 4).isEnabled());
        Host.key(a, KeyEvent.KEYCODE_MENU);
        // Escape leaves the row the same way, and neither exit has shown a toast.
        Host.key(a, KeyEvent.KEYCODE_ESCAPE);
        assertFalse(pages.isDisable());
        assertEquals(0, ShadowToast.shownToastCount());

        // Back outside the row shows the exit toast.
        Host.key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 10001 ms passes the 10 s limit, so the escape below counts as a first press again: it
        // shows a second toast and does not finish the reader.
        Host.idle(10001);
        Host.key(a, KeyEvent.KEYCODE_ESCAPE);
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This back comes within 10 s of the escape, so the reader finishes.
        Host.key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void quizAsksFiveQuestionNodesInEnglishThenChineseScoresRightAnswersAndEnds() throws Exception {
        BookWriter quiz = new BookWriter(Book.BOOK_TYPE_ENGLISH, "quiz").page(true, 1);
        // Six question nodes flagged 0x1000, 60 px apart on one row: node i spans x 20+60i to
        // 70+60i. Node 6 is a plain 0x1 node.
        for (int i = 0; i < 6; i++) {
            quiz.node(0x1000, 20 + 60 * i, 20, 70 + 60 * i, 60, "word " + i, "词" + i);
        }
        quiz.node(0x1, 20, 200, 100, 240, "dog", "狗");
        // Eight more 0x1000 nodes are stacked on one spot; the check below accepts questions only
        // from nodes 0 to 5.
        for (String option : new String[] {"A", "b", "c", "d", "e", "f", "Practice", "song"}) {
            quiz.node(0x1000, 20, 400, 60, 440, option, option);
        }
        ReaderActivity a = open(quiz);
        clips.clear();
        // For this English book, button 3 starts the quiz.
        press(a, 3);
        List<Integer> asked = new ArrayList<>();
        for (int q = 0; q < 5; q++) {
            List<String> played = after(3000);
            int node = 0;
            // Finds which of nodes 0 to 4 the third clip belongs to. When none match, node ends at
            // 5 and the assertEquals below checks that it is node 5.
            while (node < 5 && !played.get(2).equals(q % 2 == 0 ? en(a, node) : zh(a, node))) {
                node++;
            }
            // Five questions from six nodes, none asked twice.
            assertFalse(asked.contains(node));
            asked.add(node);
            // Even questions are asked in English and odd ones in Chinese. The first two prompts
            // of the first question differ from those of the rest.
            assertEquals(list(prompt(q == 0 ? 14 : 67), prompt(q == 0 ? 213 : 463),
                    q % 2 == 0 ? en(a, node) : zh(a, node), prompt(q % 2 == 0 ? 15 : 20)), played);
            // Taps the centre of the node asked, at x 45+60*node and y 40: the right answer.
            Host.tap(a, 45 + 60 * node, 40);
        }
        // After the fifth right answer the quiz plays its closing prompts and ends with prompt 13.
        assertEquals(list(prompt(67), prompt(76), prompt(13)), after(3000));

        a = open(walk());
        clips.clear();
        press(a, 3);
        // The walk book has no 0x1000 nodes, and the quiz then plays only prompt 23.
        assertEquals(list(prompt(23)), after(3000));
    }

    @Test
    public void wrongAnswersReplayTheQuestionThenHintThenMoveOnAndSilenceRepeatsIt() throws Exception {
        ReaderActivity a = open(new BookWriter(Book.BOOK_TYPE_ENGLISH, "quiz").page(true, 1)
                .node(0x1000, 20, 20, 100, 60, "cat", "猫")
                .node(0x1, 220, 20, 300, 60, "dog", "狗"));
        clips.clear();
        press(a, 3);
        // Only cat (0x1000) can be asked; dog, at x 220–300, is the wrong answer tapped below.
        assertEquals(list(prompt(14), prompt(213), en(a, 0), prompt(15)), after(3000));
        Host.tap(a, 260, 40);
        // First wrong tap: dog's voice plays, then two prompts, then the question is asked again.
        assertEquals(list(en(a, 1), prompt(1097), prompt(17), en(a, 0)), after(3000));
        // 15 s of silence (real time: the quiz timer is a java.util.Timer) ask the question again
        Thread.sleep(15500);
        assertEquals(list(en(a, 0)), after(1000));
        Host.tap(a, 260, 40);
        // The second wrong tap plays a different prompt and does not repeat the question.
        assertEquals(list(en(a, 1), prompt(198)), after(3000));
        Host.tap(a, 260, 40);
        // The third wrong tap ends the quiz with prompt 13.
        assertEquals(list(en(a, 1), prompt(199), prompt(85), prompt(13)), after(3000));
    }

    @Test
    public void directoryOpensTheChosenLessonThroughTheClassPages() throws Exception {
        // Adds a third spread (340, 350), so index 4 is that spread's left page, plus three
        // lessons for the directory list.
        BookWriter writer = widths(Book.BOOK_TYPE_CHINESE).page(true, 3).width(340).page(false, 3).width(350)
                .valuePage(1).classPages(0, 2, 4).lesson("第一课", 1).lesson("第二课", 2).lesson("第三课", 3);
        ReaderActivity a = open(writer);
        // For a Chinese book, button 3 opens the directory popup instead of the quiz.
        press(a, 3);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = window.getContentView().findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第三课", ((Map<?, ?>) list.getAdapter().getItem(2)).get("name"));
        clips.clear();
        // Clicks the third entry, at position 2; the 20 s idle lets the reader load the lesson and
        // play its start prompt.
        list.performItemClick(null, 2, 2);
        Host.idle(20000);
        assertFalse(window.isShowing());
        assertEquals(4, book(a).getCurrPage());
        assertEquals(340, page(a, 0).getContentWidth());
        assertEquals(prompt(25), clips.get(0));

        // The walk book is written without lessons or class pages, and button 4 then only shows a
        // toast.
        a = open(walk());
        press(a, 4);
        assertEquals("本书没有目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMediaEjectClosesTheReaderOnlyWhenItsBookIsGone() throws Exception {
        File file = walk().write(folder.newFile());
        ReaderActivity a = open(file);
        // The eject names the temporary folder holding the book; the reader stays open while the
        // file still exists.
        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(folder.getRoot()));
        RuntimeEnvironment.getApplication().sendBroadcast(eject);
        Host.idle(0);
        assertFalse(a.isFinishing());
        // Once the file is deleted, the same eject finishes the reader and shows a toast.
        assertTrue(file.delete());
        RuntimeEnvironment.getApplication().sendBroadcast(eject);
        Host.idle(0);
        assertEquals("课件被移除", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
