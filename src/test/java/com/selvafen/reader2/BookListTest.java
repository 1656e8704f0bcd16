/*
 * Robolectric tests of ReaderProvider's book lists, ReaderTutor's playing of a lesson's voiced
 * page, and DirectoryActivity's layout. The provider test builds a storage volume holding books in
 * several folders alongside non-book files. It then checks which books each list URI returns, with
 * the page saved in the books preferences, and that the list is kept until a screen-on broadcast
 * drops it. The tutor test watches onModelResult through a dynamic proxy and checks the clip names
 * that Host.mediaPlayer records.
 */
package com.selvafen.reader2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Page;
import com.selvafen.reader2.module.ReaderModel;
import com.selvafen.reader2.module.ReaderTutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The book list provider (job 2), tutor mode (job 14) and DirectoryActivity (job 18). */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each row as "name file page", after checking its cover; the cursor is then closed. */
    private List<String> rows(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Every BookWriter cover is the same quarter-size blue PNG, so each row's image must
            // equal it byte for byte.
            assertArrayEquals(BookWriter.png(BookWriter.WIDTH / 4, BookWriter.HEIGHT / 4, 0x3d5a80),
                    cursor.getBlob(cursor.getColumnIndex("image")));
            rows.add(cursor.getString(cursor.getColumnIndex("name")) + " "
                    + new File(cursor.getString(cursor.getColumnIndex("path"))).getName() + " "
                    + cursor.getString(cursor.getColumnIndex("page")));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void providerListsTheVolumesBooksUntilABroadcastDropsTheList() throws Exception {
        // The volume holds a school book in 课本下载, another book at its root, a preschool .hpq book
        // in 学前教育, a text file and an .hpd file that is not a book.
        File volume = folder.newFolder("sd");
        new File(volume, "课本下载").mkdir();
        new File(volume, "学前教育").mkdir();
        File school = new BookWriter(Book.BOOK_TYPE_CHINESE, "语文").page(true, 1).write(new File(volume, "课本下载/yuwen.hpd"));
        new BookWriter(Book.BOOK_TYPE_MATH, "数学").noGuideVoice().page(true, 1).write(new File(volume, "shuxue.hpd"));
        new BookWriter(Book.BOOK_TYPE_ENGLISH, "儿歌").page(true, 1).write(new File(volume, "学前教育/erge.hpq"));
        Files.write(new File(volume, "notes.txt").toPath(), "notes".getBytes());
        Files.write(new File(volume, "broken.hpd").toPath(), "not a book".getBytes());
        Host.addVolume(volume);
        // Saving 3 under the book's path makes its row read 第3页.
        context.getSharedPreferences("books", Context.MODE_PRIVATE).edit().putInt(school.getPath(), 3).commit();

        // shuxue.hpd, a math book without a guide voice, and broken.hpd are left out, although
        // they sit in the root where the later yingyu.hpd is found.
        assertEquals(Arrays.asList("语文 yuwen.hpd 第3页"), rows(ReaderProvider.SCHOOLBOOKSURI));
        assertEquals(Arrays.asList("儿歌 erge.hpq null"), rows(ReaderProvider.PRESCHOOLBOOKSURI));

        // A book written after the first query stays unseen until the kept list is dropped.
        new BookWriter(Book.BOOK_TYPE_ENGLISH, "英语").page(true, 1).write(new File(volume, "yingyu.hpd"));
        // the kept list again, from its first row, though the last client read it through and closed it
        assertEquals(1, rows(ReaderProvider.SCHOOLBOOKSURI).size());
        // Once the screen-on broadcast drops the list, the next query scans the volume again and
        // finds yingyu.hpd.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle(0);
        assertEquals(2, rows(ReaderProvider.SCHOOLBOOKSURI).size());
    }

    @Test
    public void tutorPlaysTheLessonsFirstVoicedPageThenExits() throws Exception {
        List<String> clips = Host.mediaPlayer();
        // Two lessons: Unit 1 from page 0 and Unit 2 from page 3. Only page indexes 1 and 2 carry
        // page voices.
        Book book = new Book(new BookWriter(Book.BOOK_TYPE_ENGLISH, "English").lesson("Unit 1", 0).lesson("Unit 2", 3)
                .page(true, 1).page(false, 1).pageVoice().page(true, 1).pageVoice().page(false, 2)
                .write(folder.newFile("book.hpd")).getPath());
        final List<Object> results = new ArrayList<Object>();
        // A dynamic proxy implements the listener without writing out its other methods; only the
        // onModelResult arguments are kept.
        ReaderModel.OnReaderModelListener listener = (ReaderModel.OnReaderModelListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ReaderModel.OnReaderModelListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onModelResult")) {
                        results.add(args[0]);
                    }
                    return null;
                });

        // Page 2 is in lesson 1 (pages 0 to 2), whose first voiced page is index 1 rather than the
        // current page.
        book.setCurrPage(2);
        new ReaderTutor(context, book, listener);
        // Two clip lengths of time let the page's English and then its Chinese voice play through.
        Host.idle(2 * Host.CLIP_MS);
        Page page = book.getPages()[1];
        assertEquals(Arrays.asList(Host.voice(page.getEnglishVoiceAddr(), page.getEnglishVoiceLen()),
                Host.voice(page.getChineseVoiceAddr(), page.getChineseVoiceLen())), clips);
        // A single onModelResult call with null marks the end of tutor mode.
        assertEquals(Arrays.asList((Object) null), results);

        clips.clear();
        results.clear();
        // a lesson without voice: nothing plays and the mode exits
        book.setCurrPage(3);
        new ReaderTutor(context, book, listener);
        Host.idle(Host.CLIP_MS);
        assertEquals(0, clips.size());
        assertEquals(Arrays.asList((Object) null), results);
    }

    @Test
    public void directoryActivityShowsItsList() {
        // setup() runs the activity through create, start and resume, so its layout is inflated.
        DirectoryActivity activity = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.list_view) instanceof ListView);
    }
}
