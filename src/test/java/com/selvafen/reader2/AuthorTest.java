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
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthorTest {
    private static final String[] NAMES = {"李白", "杜甫"};
    private static final String[] INFOS = {"唐代诗人，字太白。", "唐代诗人，字子美。"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;

    @After
    public void noServer() throws Exception {
        if (server != null) {
            server.close();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Writes an AuthorInfo.bin of the given length: header ints 9 to 15, then a table of
     * NAMES.length + 1 offsets and its data for the names, the texts (GBK) and the voices
     * (voice i is BookWriter.mp3(i)). Returns where the voice data starts.
     */
    static int authorData(File file, long length) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(36, NAMES.length).position(64);
        for (int s = 0; s < 3; s++) {
            out.putInt(40 + s * 8, out.position());
            for (int i = 0, offset = 0; i <= NAMES.length; i++) {
                out.putInt(offset);
                offset += i < NAMES.length ? item(s, i).length : 0;
            }
            out.putInt(44 + s * 8, out.position());
            for (int i = 0; i < NAMES.length; i++) {
                out.put(item(s, i));
            }
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(out.array(), 0, out.position());
            raf.setLength(length);
        }
        return out.getInt(60);
    }

    private static byte[] item(int section, int i) throws Exception {
        return section == 2 ? BookWriter.mp3(i) : (section == 0 ? NAMES : INFOS)[i].getBytes("GBK");
    }

    private static File cached() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), AuthorInfo.FILENAME);
    }

    /** A book whose first page holds an author node of 杜甫. */
    private Activity open() throws Exception {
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
        authorData(folder.newFile(AuthorInfo.FILENAME), length);
        server = new LocalServer(folder.getRoot()).useAsProxy();
        Activity activity = open();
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
        assertEquals(1, AuthorInfo.instance().getAuthorIndex("杜甫"));
    }

    @Test
    public void looksUpNamesAndTexts() throws Exception {
        ReflectionHelpers.setStaticField(AuthorInfo.class, "authorInfo", null);
        authorData(cached(), AuthorInfo.FILELENGTH);
        AuthorInfo.newInstance(RuntimeEnvironment.getApplication());
        AuthorInfo info = AuthorInfo.instance();
        assertEquals(0, info.getAuthorIndex("李白"));
        assertEquals(-1, info.getAuthorIndex("王维"));
        assertEquals(INFOS[1], info.getAuthorInfo(1));
        assertNull(info.getAuthorInfo(2));
        assertNull(info.getAuthorInfo(-1));
    }

    @Test
    public void tapOnAnAuthorShowsTheWindowAndPlaysTheVoice() throws Exception {
        List<String> clips = Host.mediaPlayer();
        int voice = authorData(cached(), AuthorInfo.FILELENGTH);
        Activity activity = open();
        Host.tap(activity, 200, 50);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        WebView web = (WebView) window.getContentView().findViewById(R.id.author);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<B>杜甫</B>") && html.contains(INFOS[1]));
        int len = BookWriter.mp3(1).length;
        assertEquals(cached().getPath() + " " + (voice + len) + "+" + len, clips.get(clips.size() - 1));
    }

    @Test
    public void refusedDataFileReadsAuthorsAsPlainNodes() throws Exception {
        List<String> clips = Host.mediaPlayer();
        Activity activity = download(4096);
        assertNotNull(AuthorInfo.instance());
        Host.tap(activity, 200, 50);
        Node node = ((ReaderWrapper) ReflectionHelpers.getField(activity, "wrapper")).getBook().getNodes().get(0);
        assertEquals(Host.voice(node.getChineseVoiceAddr(), node.getChineseVoiceLen()), clips.get(clips.size() - 1));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("春望 杜甫", ((TextView) window.getContentView().findViewById(R.id.textView)).getText().toString());
        Host.idle(5000 + Host.CLIP_MS);
        assertFalse(window.isShowing());
    }
}
