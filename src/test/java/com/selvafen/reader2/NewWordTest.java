/*
 * Tests how ReaderActivity handles a Chinese book of new words under Robolectric, with Host
 * providing the media player and the download service binding. A tap on the node of several spaced
 * words plays that node's Chinese voice and shows its text in the popup. A tap on the node holding
 * one character with spaces round it opens a popup whose WebView URL carries the account token, a
 * nonce and a signature. With no active network, left and right keys then step through single
 * characters across both nodes, and enter plays one voice.
 */
package com.selvafen.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.service.Account;
import com.selvafen.service.Utils;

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
public class NewWordTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newWordsReadLongTextsAndOpenTheSignedWindowAtSingleCharacters() throws Exception {
        List<String> clips = Host.mediaPlayer();
        // The expected URL below must carry this token, and the signature is computed from it.
        Account.token = "abc";
        // Both nodes sit on one left page, each spanning x 20–380: node 0 at y 20–80 and node 1 at
        // y 120–180.
        File book = new BookWriter(Book.BOOK_TYPE_CHINESE, "生字").lesson("第一课", 0)
                .page(true, 1).node(0x20000, 20, 20, 380, 80, "", "山 水 日 月亮")
                .node(0x20000, 20, 120, 380, 180, "", " 花 ")
                .write(folder.newFile("book.hpd"));
        Host.downloadService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("path", book.getPath());
        Activity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        List<Node> nodes = ((ReaderWrapper) ReflectionHelpers.getField(activity, "wrapper")).getBook().getNodes();
        // (200, 50) falls inside node 0 in page-image pixels, so the last logged clip must be node
        // 0's Chinese voice.
        Host.tap(activity, 200, 50);
        assertEquals(Host.voice(nodes.get(0).getChineseVoiceAddr(), nodes.get(0).getChineseVoiceLen()), clips.get(clips.size() - 1));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("山 水 日 月亮", ((TextView) window.getContentView().findViewById(R.id.textView)).getText().toString());

        Host.tap(activity, 200, 150);
        window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        String url = shadowOf((WebView) content.findViewById(R.id.author)).getLastLoadedUrl();
        // Takes the nonce from the URL itself so the whole URL can be rebuilt, with
        // Utils.getSignature computed over the same token and nonce.
        String nonc = url.replaceAll(".*nonc=(\\w+)&.*", "$1");
        assertEquals("https://www.dictionary.example/words/花.html?token=abc&nonc=" + nonc
                + "&signature=" + Utils.getSignature("abc", nonc), url);

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TextView text = (TextView) content.findViewById(R.id.textView);
        StringBuilder words = new StringBuilder();
        int left = KeyEvent.KEYCODE_DPAD_LEFT, right = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Four lefts, then four rights, starting from the single character. The expected string
        // leaves out the two-character word, stays on the first word going left and on the last
        // character going right, and a "?" would mark a step where the text is hidden.
        for (int code : new int[] {left, left, left, left, right, right, right, right}) {
            Host.key(content, code);
            words.append(text.getVisibility() == View.VISIBLE ? text.getText() : "?");
        }
        assertEquals("日水山山水日花花", words.toString());
        int started = clips.size();
        Host.key(content, KeyEvent.KEYCODE_ENTER);
        // Enter must start exactly one clip, and it must be node 1's Chinese voice.
        assertEquals(started + 1, clips.size());
        assertEquals(Host.voice(nodes.get(1).getChineseVoiceAddr(), nodes.get(1).getChineseVoiceLen()), clips.get(started));
    }
}
