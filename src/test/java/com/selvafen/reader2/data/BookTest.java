/*
 * Writes small books with BookWriter into a temporary folder, opens them as Book and checks what
 * Book reads back. It covers the title and type, the page count, the guide voice and lessons, the
 * facing-page nodes with their voices and hit boxes, and the left page image. It also checks the
 * error for a missing or non-book file and reads after release. Each test builds its own file
 * through open, so the only thing tests share is the JUnit folder rule, which gives each test a
 * fresh folder.
 */
package com.selvafen.reader2.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvafen.reader2.BookWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test may call this once, because TemporaryFolder.newFile throws when book.hpd already
     * exists in the folder.
     */
    private Book open(BookWriter writer) throws Exception {
        return new Book(writer.write(folder.newFile("book.hpd")).getPath());
    }

    /**
     * The book has three pages holding two, one and one nodes, and two lessons whose second
     * arguments the directory test expects back as {3, 4}. The last page's only node has flag
     * 0x200, and the paging test expects that page to report no normal node.
     */
    private static BookWriter threePages() {
        return new BookWriter(Book.BOOK_TYPE_CHINESE, "语文 一年级")
                .lesson("第一课", 3).lesson("第二课", 4)
                .page(true, 1).node(0x1, 10, 10, 100, 50, "one", "一").node(0x1, 10, 60, 100, 90, "two", "二")
                .page(false, 1).node(0x1, 10, 10, 100, 50, "three", "三")
                .page(true, 2).node(0x200, 10, 10, 100, 50, "hidden", "隐");
    }

    @Test
    public void opensWithItsInfoAndGuideVoice() throws Exception {
        Book book = open(threePages());
        assertEquals("语文 一年级", book.getTitle());
        assertEquals(Book.BOOK_TYPE_CHINESE, book.getType());
        assertEquals(3, book.getPageNum());
        // The guide voice is a byte range of the book file, so it is read with readFile at
        // getVoiceAddr, and the full length must come back.
        byte[] voice = new byte[book.getVoiceLen()];
        assertEquals(voice.length, book.readFile(voice, book.getVoiceAddr(), voice.length));
        assertArrayEquals(BookWriter.mp3(0), voice);
        assertArrayEquals(new int[] {0, 1, 2}, book.getClassPages());
    }

    @Test
    public void setCurrPagePairsFacingPagesAndShiftsTheRightPage() throws Exception {
        Book book = open(threePages());
        // Page 0 pairs with page 1, so the node list holds the left page's two nodes and then the
        // right page's one, which puts the first right node at index 2.
        book.setCurrPage(0);
        assertEquals(0, book.getLeftPage().getCurrPage());
        assertEquals(1, book.getRightPage().getCurrPage());
        List<Node> nodes = book.getNodes();
        assertEquals(Arrays.asList("one", "two", "three"),
                Arrays.asList(nodes.get(0).getEnglishText(), nodes.get(1).getEnglishText(), nodes.get(2).getEnglishText()));
        assertEquals(2, book.getRightNodeIndex());
        assertEquals(0, book.getStartNode());
        assertTrue(nodes.get(2).isRightPage());
        // Right-page nodes are hit-tested in two-page coordinates. The third node's box is 10..100
        // by 10..50, so the point (WIDTH + 50, 30) falls inside it and the point (50, 30) does
        // not.
        assertTrue(nodes.get(2).contains(BookWriter.WIDTH + 50, 30));
        assertFalse(nodes.get(2).contains(50, 30));
        assertTrue(book.isHasNormalNode());

        // Asking for page 1 still shows the pair starting at page 0, but node scanning starts at
        // index 2, the first node of page 1.
        book.setCurrPage(1);
        assertEquals(0, book.getLeftPage().getCurrPage());
        assertEquals(2, book.getStartNode());

        // Out-of-range pages are expected to clamp. Page 7 becomes 2, the last page, which has no
        // right partner, and -3 becomes 0.
        book.setCurrPage(7);
        assertEquals(2, book.getCurrPage());
        assertNull(book.getRightPage());
        assertFalse(book.isHasNormalNode());
        book.setCurrPage(-3);
        assertEquals(0, book.getCurrPage());
    }

    @Test
    public void readsDirectoryVoicesAndImages() throws Exception {
        Book book = open(threePages());
        DirectoryInfo info = book.getDirectoryInfo();
        assertEquals(2, info.getNum());
        assertArrayEquals(new String[] {"第一课", "第二课"}, info.getTitles());
        assertArrayEquals(new int[] {3, 4}, info.getPages());

        book.setCurrPage(0);
        Node node = book.getNodes().get(1);
        byte[] voice = new byte[node.getChineseVoiceLen()];
        assertEquals(voice.length, book.readFile(voice, node.getChineseVoiceAddr(), voice.length));
        assertArrayEquals(BookWriter.mp3(4), voice);
        assertEquals("二", node.getChineseText());
        assertArrayEquals(BookWriter.png(BookWriter.WIDTH, BookWriter.HEIGHT, 0xf4e9cd), book.getLeftPageImage());
    }

    @Test
    public void refusesMissingAndForeignFilesAndReleases() throws Exception {
        // The array is built before the loop, so text.hpd exists on both passes. Both the missing
        // path and the text file must fail with the same RuntimeException message naming the path.
        for (String path : new String[] {folder.getRoot() + "/missing.hpd", folder.newFile("text.hpd").getPath()}) {
            try (FileOutputStream out = new FileOutputStream(folder.getRoot() + "/text.hpd")) {
                out.write("not a book at all".getBytes());
            }
            try {
                new Book(path);
                fail(path);
            } catch (RuntimeException e) {
                assertEquals("读取课本文件[" + path + "]错误", e.getMessage());
            }
        }
        Book book = open(threePages());
        book.release();
        // After release, readFile is expected to return -1 instead of throwing.
        assertEquals(-1, book.readFile(new byte[4], 0, 4));
    }
}
