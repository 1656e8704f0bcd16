/*
 * Robolectric tests of the author data. They cover downloading AuthorInfo's data file through a
 * local proxy server when a book opens, looking up names and texts, and what a tap on an author
 * node shows and plays. Each test builds a one-page book whose author node spans (20,20)-(380,80)
 * and opens it in ReaderActivity. The AuthorInfo singleton is cleared by reflection first, so
 * tests do not see each other's data. The cached data file lives in the app's external cache dir,
 * where a test may write it directly to skip the download.
 */
package com.selvafen.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvafen.reader2.data.AuthorInfo;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.server.LocalServer;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;

    /**
     * Closes the proxy only in tests that started one through download().
     */
    @After
    public void noServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    private static File cached() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), AuthorInfo.FILENAME);
    }

    /** A book whose first page holds an author node of 杜甫. */
    private Activity open() throws Exception {
        // Clearing the static field drops any instance left by an earlier test.
        ReflectionHelpers.setStaticField(AuthorInfo.class, "authorInfo", null);
        File book = new BookWriter(Book.BOOK_TYPE_CHINESE, "唐诗").lesson("第一课", 0)
                .page(true, 1).node(0x80000, 20, 20, 380, 80, "", "春望 杜甫")
                .write(folder.newFile("book.hpd"));
        Host.downloadService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("path", book.getPath());
        Activity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        Host.idle(0);
        return activity;
    }

    /** Serves a data file of the given length and opens the book; the bind downloads it. */
    private Activity download(long length) throws Exception {
        // The file is written into the served root under AuthorInfo.FILENAME. The server acts as a
        // proxy, so the app's download request is answered from that file.
        BookWriter.authorInfo(folder.newFile(AuthorInfo.FILENAME), length);
        server = new LocalServer(folder.getRoot()).useAsProxy();
        Activity activity = open();
        // Polls for up to 30 s (300 tries of 100 ms) because the download runs off the test
        // thread. If the data never loads, the test carries on and its assertions fail.
        for (int i = 0; i < 300 && AuthorInfo.instance() == null; i++) {
            Thread.sleep(100);
        }
        return activity;
    }

    @Test
    public void bindDownloadsTheAuthorData() throws Exception {
        Host.mediaPlayer();
        download(AuthorInfo.FILELENGTH);
        assertEquals(AuthorInfo.FILELENGTH, cached().length());
        // 杜甫 is AUTHORS[1] in the data BookWriter writes, so its index is 1.
        assertEquals(1, AuthorInfo.instance().getAuthorIndex("杜甫"));
    }

    @Test
    public void looksUpNamesAndTexts() throws Exception {
        ReflectionHelpers.setStaticField(AuthorInfo.class, "authorInfo", null);
        // a refused file first (a bad download): the next good one is still read
        BookWriter.authorInfo(cached(), 4096);
        AuthorInfo.newInstance(RuntimeEnvironment.getApplication());
        BookWriter.authorInfo(cached(), AuthorInfo.FILELENGTH);
        AuthorInfo.newInstance(RuntimeEnvironment.getApplication());
        AuthorInfo info = AuthorInfo.instance();
        assertEquals(0, info.getAuthorIndex("李白"));
        // 王维 is not among the two authors written, so its index is -1. Indexes 2 and -1 are out of
        // range, so their texts are null.
        assertEquals(-1, info.getAuthorIndex("王维"));
        assertEquals(BookWriter.AUTHOR_TEXTS[1], info.getAuthorInfo(1));
        assertNull(info.getAuthorInfo(2));
        assertNull(info.getAuthorInfo(-1));
    }

    @Test
    public void tapOnAnAuthorShowsTheWindowAndPlaysTheVoice() throws Exception {
        List<String> clips = Host.mediaPlayer();
        // authorInfo returns where the voice data starts. Author i's voice is mp3(i), and every
        // clip is 104 bytes, so author 1's clip begins at start + 104 and runs 104 bytes.
        int voice = BookWriter.authorInfo(cached(), AuthorInfo.FILELENGTH);
        Activity activity = open();
        // The tap aims at the author node's rectangle on the first page.
        Host.tap(activity, 200, 50);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        WebView web = (WebView) window.getContentView().findViewById(R.id.author);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The window shows the name in bold and the author's text read from the cached file.
        assertTrue(html, html.contains("<B>杜甫</B>") && html.contains(BookWriter.AUTHOR_TEXTS[1]));
        int len = BookWriter.mp3(1).length;
        assertEquals(cached().getPath() + " " + (voice + len) + "+" + len, clips.get(clips.size() - 1));
    }

    @Test
    public void refusedDataFileReadsAuthorsAsPlainNodes() throws Exception {
        List<String> clips = Host.mediaPlayer();
        // A 4096-byte file is shorter than FILELENGTH. It is refused as data, yet
        // AuthorInfo.instance() is still set, which ends the poll in download.
        Activity activity = download(4096);
        assertNotNull(AuthorInfo.instance());
        Host.tap(activity, 200, 50);
        Node node = ((ReaderWrapper) ReflectionHelpers.getField(activity, "wrapper")).getBook().getNodes().get(0);
        // With the data refused, the tap plays the node's own Chinese voice, as it would for a
        // plain node.
        assertEquals(Host.voice(node.getChineseVoiceAddr(), node.getChineseVoiceLen()), clips.get(clips.size() - 1));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("春望 杜甫", ((TextView) window.getContentView().findViewById(R.id.textView)).getText().toString());
        // After the clip plus 5 more seconds, the plain node's popup has closed.
        Host.idle(5000 + Host.CLIP_MS);
        assertFalse(window.isShowing());
    }
}
