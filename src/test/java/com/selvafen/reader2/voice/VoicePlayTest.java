/*
 * Checks two voice sources. ReaderVoicePlay plays a node's voice range from a Book and calls its
 * completion listener and then its next-voice listener. HttpVoicePlay serves a stream over
 * loopback HTTP with whole and ranged responses.
 */
package com.selvafen.reader2.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvafen.reader2.BookWriter;
import com.selvafen.reader2.Host;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readerVoicePlaysTheBookRangeAndReportsCompletion() throws Exception {
        List<String> clips = Host.mediaPlayer();
        Book book = new Book(new BookWriter(Book.BOOK_TYPE_ENGLISH, "voice").lesson("Unit 1", 0)
                .page(true, 1).node(0x1, 20, 20, 180, 60, "Hello", "你好")
                .write(folder.newFile("book.hpd")).getPath());
        book.setCurrPage(0);
        Node node = book.getNodes().get(0);
        // The play is built from the node's Chinese voice address and length in the book file, and
        // the test expects those bytes to equal BookWriter.mp3(2).
        final ReaderVoicePlay play = new ReaderVoicePlay(book, node.getChineseVoiceAddr(), node.getChineseVoiceLen());
        assertArrayEquals(BookWriter.mp3(2), play.readClip());

        final List<String> heard = new ArrayList<>();
        play.setVoiceId(9);
        play.setCompletionListener(id -> heard.add("completion " + id));
        play.setNextVoiceListener(voice -> heard.add("next " + (voice == play)));
        assertTrue(play.play());
        // Nothing is reported before the clip ends. Just after CLIP_MS, the completion listener
        // receives id 9 first, and then the next listener receives this same play object.
        Host.idle(Host.CLIP_MS - 50);
        assertEquals(1, clips.size());
        assertTrue(heard.isEmpty());
        Host.idle(100);
        assertEquals(Arrays.asList("completion 9", "next true"), heard);
    }

    @Test
    public void httpVoicePlayServesTheStreamWithByteRanges() throws Exception {
        Host.mediaPlayer();
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // The bytes vary, so a range shifted by any amount other than a multiple of 256
            // compares unequal.
            data[i] = (byte) (i * 7);
        }
        HttpVoicePlay play = new HttpVoicePlay(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(data, "audio/mpeg"));
        assertTrue(play.play());
        // The port is taken from HttpVoicePlay's private static serverSocket, which is set once
        // play has started.
        int port = ReflectionHelpers.<ServerSocket>getStaticField(HttpVoicePlay.class, "serverSocket").getLocalPort();
        try {
            HttpURLConnection whole = get(port, null);
            assertEquals(200, whole.getResponseCode());
            assertEquals(1000, whole.getContentLength());
            assertArrayEquals(data, whole.getInputStream().readAllBytes());

            // Byte ranges are inclusive, so 200-299 asks for 100 bytes and must come back as 206
            // with the header bytes 200-299/1000.
            HttpURLConnection range = get(port, "bytes=200-299");
            assertEquals(206, range.getResponseCode());
            assertEquals("bytes 200-299/1000", range.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(data, 200, 300), range.getInputStream().readAllBytes());

            // Offset 1000 is past the last byte, 999, so the range cannot be satisfied and the
            // answer is 416.
            assertEquals(416, get(port, "bytes=1000-1099").getResponseCode());
        } finally {
            // stop runs even when an assertion above fails.
            play.stop();
        }
    }

    private static HttpURLConnection get(int port, String range) throws Exception {
        // Proxy.NO_PROXY makes the request go straight to the loopback port, even if the JVM's
        // http proxy properties are set.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection(Proxy.NO_PROXY);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }
}
