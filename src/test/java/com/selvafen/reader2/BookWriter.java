package com.selvafen.reader2;

import com.selvafen.reader2.data.Book;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Test helper: writes book files in libReader's format (documented in src/main/jni/reader.c)
 * from a short description, for example
 *
 *   new BookWriter(Book.BOOK_TYPE_ENGLISH, "English").lesson("Unit 1", 0)
 *       .page(true, 1).node(0x1, 20, 20, 180, 60, "Hello", "你好")
 *       .page(false, 1).node(0x9000, 20, 100, 180, 140, "cat", "猫")
 *       .write(file);
 *
 * Every text a node is given gets a voice of its own (a short silent MP3 clip whose padding holds
 * the voice's number, so each clip's bytes differ); pages and cover are solid-colour PNGs of
 * WIDTH x HEIGHT. main() writes the app's bundled assets: the sample book and reader.mp3.
 */
public class BookWriter {
    public static final int WIDTH = 400;
    public static final int HEIGHT = 500;
    /**
     * prompts() writes this many clips and one more offset than clips.
     */
    private static final int PROMPT_COUNT = 1200;
    /** The authors in the data file authorInfo() writes, and their texts. */
    public static final String[] AUTHORS = {"李白", "杜甫"};
    public static final String[] AUTHOR_TEXTS = {"唐代诗人，字太白。", "唐代诗人，字子美。"};

    private final int type;
    private final String title;
    private boolean guideVoice = true;
    private int valuePage = 0;
    private int[] classPages = null;
    private final List<String> lessonTitles = new ArrayList<>();
    private final List<Integer> lessonPages = new ArrayList<>();
    private final List<PageSpec> pages = new ArrayList<>();

    private static class PageSpec {
        boolean left;
        int lesson;
        boolean voiced;
        int width = WIDTH;
        List<NodeSpec> nodes = new ArrayList<>();
    }

    private static class NodeSpec {
        int[] rect;
        int flag;
        String english;
        String chinese;
        boolean voiced = true;
    }

    public BookWriter(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public BookWriter noGuideVoice() {
        guideVoice = false;
        return this;
    }

    public BookWriter valuePage(int valuePage) {
        this.valuePage = valuePage;
        return this;
    }

    /** Without this, class page i is page i. */
    public BookWriter classPages(int... classPages) {
        this.classPages = classPages;
        return this;
    }

    public BookWriter lesson(String title, int page) {
        lessonTitles.add(title);
        lessonPages.add(page);
        return this;
    }

    /**
     * lesson is stored as given; pages are numbered in the order they are added, from 0.
     */
    public BookWriter page(boolean left, int lesson) {
        PageSpec page = new PageSpec();
        page.left = left;
        page.lesson = lesson;
        pages.add(page);
        return this;
    }

    /** Gives the last page an English and a Chinese voice of its own. */
    public BookWriter pageVoice() {
        // Pages start without voices; only this call gives them one.
        last(pages).voiced = true;
        return this;
    }

    /** Gives the last page (and its image) a width of its own. */
    public BookWriter width(int width) {
        last(pages).width = width;
        return this;
    }

    public BookWriter node(int flag, int left, int top, int right, int bottom, String english, String chinese) {
        NodeSpec node = new NodeSpec();
        node.flag = flag;
        node.rect = new int[] {left, top, right, bottom};
        node.english = english;
        node.chinese = chinese;
        last(pages).nodes.add(node);
        return this;
    }

    /** Takes the voices of the last node away, leaving its texts. */
    public BookWriter voiceless() {
        last(last(pages).nodes).voiced = false;
        return this;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    public File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toBytes());
        }
        return file;
    }

    /** The header is written twice: its length, once known, is where the data starts. */
    public byte[] toBytes() {
        // Every range is two ints whatever its values, so a header built with base 0 has the same
        // length as the real one.
        int headerLength = header(new Data(0)).size();
        Data data = new Data(headerLength);
        LittleEndian header = header(data);
        // The data follows the header directly, so each range's offset counts from the file's
        // first byte.
        header.write(data.bytes.toByteArray(), 0, data.bytes.size());
        return header.toByteArray();
    }

    private LittleEndian header(Data data) {
        LittleEndian out = new LittleEndian();
        out.write("HPBK".getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.putInt(1);
        out.putInt(type);
        out.putString(title);
        // mp3(0) is the guide voice; a missing piece is written as the range 0, 0.
        out.putRange(guideVoice ? data.add(mp3(0)) : null);
        out.putRange(data.add(png(WIDTH / 4, HEIGHT / 4, 0x3d5a80)));
        out.putInt(pages.size());
        out.putInt(valuePage);
        out.putInt(0);
        int[] classes = classPages;
        if (classes == null) {
            // The default mapping: class page i is page i, so three pages give 0, 1, 2.
            classes = new int[pages.size()];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = i;
            }
        }
        out.putInt(classes.length);
        for (int page : classes) {
            out.putInt(page);
        }
        out.putInt(lessonTitles.size());
        for (int i = 0; i < lessonTitles.size(); i++) {
            out.putString(lessonTitles.get(i));
            out.putInt(lessonPages.get(i));
        }
        // Voice numbers run from 1 in header order: each page's English then Chinese voice, then
        // each of its nodes'.
        int voice = 1;
        for (int i = 0; i < pages.size(); i++) {
            PageSpec page = pages.get(i);
            out.putInt(i);
            out.putString("page " + (i + 1));
            out.putRange(page.voiced ? data.add(mp3(voice++)) : null);
            out.putRange(page.voiced ? data.add(mp3(voice++)) : null);
            out.putInt(page.lesson);
            out.putInt(page.left ? 1 : 0);
            out.putInt(page.width);
            out.putInt(HEIGHT);
            out.putRange(data.add(png(page.width, HEIGHT, i % 2 == 0 ? 0xf4e9cd : 0xd8e2dc)));
            out.putInt(page.nodes.size());
            for (int j = 0; j < page.nodes.size(); j++) {
                NodeSpec node = page.nodes.get(j);
                for (int v : node.rect) {
                    out.putInt(v);
                }
                out.putInt(node.flag);
                out.putInt(0);
                out.putInt(0);
                // A distinct value per node while a page has under 100 nodes; the third node of
                // pages[1] gives 102.
                out.putInt(i * 100 + j);
                // A node gets a voice only for a non-empty text, and none at all after
                // voiceless().
                boolean english = node.voiced && !node.english.isEmpty();
                boolean chinese = node.voiced && !node.chinese.isEmpty();
                out.putRange(english ? data.add(mp3(voice++)) : null);
                out.putRange(chinese ? data.add(mp3(voice++)) : null);
                out.putString(node.english);
                out.putString(node.chinese);
            }
        }
        return out;
    }

    /** The data area after the header; add() gives each piece's absolute range. */
    private static class Data {
        final int base;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Data(int base) {
            this.base = base;
        }

        int[] add(byte[] piece) {
            // Offsets are absolute: with a 300-byte header the first piece gets {300, length}.
            int[] range = {base + bytes.size(), piece.length};
            bytes.write(piece, 0, piece.length);
            return range;
        }
    }

    private static class LittleEndian extends ByteArrayOutputStream {
        void putInt(int v) {
            // write(int) keeps the low 8 bits, so 0x01020304 comes out as 04 03 02 01.
            write(v);
            write(v >> 8);
            write(v >> 16);
            write(v >> 24);
        }

        void putString(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            putInt(bytes.length);
            write(bytes, 0, bytes.length);
        }

        void putRange(int[] range) {
            putInt(range == null ? 0 : range[0]);
            putInt(range == null ? 0 : range[1]);
        }
    }

    /**
     * One silent MPEG-1 layer III frame (32 kbit/s, 44.1 kHz, mono, 26 ms): a zero side info makes
     * it silent, and the unused main data holds the clip's number.
     */
    public static byte[] mp3(int number) {
        // 144 × 32000 / 44100 rounds down to 104, the frame length without a padding byte.
        byte[] clip = new byte[104];
        clip[0] = (byte) 0xff;
        clip[1] = (byte) 0xfb;
        clip[2] = (byte) 0x10;
        clip[3] = (byte) 0xc0;
        // Main data starts at byte 21, after the 4-byte header and 17 bytes of mono side info;
        // byte i holds byte i % 4 of number, so clip 1 has 1 at every index divisible by 4.
        for (int i = 21; i < clip.length; i++) {
            clip[i] = (byte) (number >> (8 * (i % 4)));
        }
        return clip;
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int rgb) {
        // The first row holds the colour; every later row is filtered "up" and so all zeros.
        byte[] raw = new byte[height * (1 + width * 3)];
        // Each row is a filter byte plus 3 bytes per pixel, so width 400 gives 1201 bytes; row 0
        // keeps filter 0.
        for (int x = 0; x < width; x++) {
            raw[1 + 3 * x] = (byte) (rgb >> 16);
            raw[2 + 3 * x] = (byte) (rgb >> 8);
            raw[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 1; y < height; y++) {
            raw[y * (1 + width * 3)] = 2;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            // deflate() may fill the buffer several times; the loop runs until all input is
            // flushed.
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height big-endian, then 8-bit RGB with default compression and filtering and
        // no interlace, matching 3 bytes per pixel.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(name);
        png.writeBytes(data);
        // The CRC covers the type and the data, not the length.
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * The prompt voices PromptVoice reads: a 4-byte header, PROMPT_COUNT + 1 little-endian offsets
     * (entry i + 1 ends prompt i), then one clip per prompt.
     */
    public static byte[] prompts() {
        LittleEndian out = new LittleEndian();
        out.write("RDMP".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int clip = mp3(0).length;
        // Clips start after the header and 1201 offsets: 4 + 1201 × 4 = 4808.
        int start = 4 + (PROMPT_COUNT + 1) * 4;
        for (int i = 0; i <= PROMPT_COUNT; i++) {
            // Entry i is 4808 + 104 × i; the last, entry 1200, is the end of the file.
            out.putInt(start + i * clip);
        }
        for (int i = 0; i < PROMPT_COUNT; i++) {
            byte[] mp3 = mp3(i);
            out.write(mp3, 0, mp3.length);
        }
        return out.toByteArray();
    }

    /**
     * Writes an author data file (AuthorInfo.bin) of the given length, sparse: a 64-byte header
     * whose ints 9 to 15 give the author count and the offsets of the name, text and voice tables
     * and their data; each table holds AUTHORS.length + 1 offsets into its data (names and texts
     * in GBK, author i's voice mp3(i)). Returns where the voice data starts.
     */
    public static int authorInfo(File file, long length) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        // Int 9 (byte 36) is the count; the table and data offsets go in ints 10 to 15.
        out.putInt(36, AUTHORS.length).position(64);
        for (int s = 0; s < 3; s++) {
            // Names, texts and voices in turn: table offsets at 40, 48, 56 and data offsets at 44,
            // 52, 60.
            out.putInt(40 + s * 8, out.position());
            for (int i = 0, offset = 0; i <= AUTHORS.length; i++) {
                // Offsets are relative to the section's data; the names 李白 and 杜甫 in GBK give 0,
                // 4, 8.
                out.putInt(offset);
                offset += i < AUTHORS.length ? authorItem(s, i).length : 0;
            }
            out.putInt(44 + s * 8, out.position());
            for (int i = 0; i < AUTHORS.length; i++) {
                out.put(authorItem(s, i));
            }
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(out.array(), 0, out.position());
            // setLength pads to the requested size without writing the rest, or cuts the file when
            // it is shorter than what was written.
            raf.setLength(length);
        }
        // Int 15 holds where the voice data begins.
        return out.getInt(60);
    }

    private static byte[] authorItem(int section, int i) {
        // Section 2 holds voices; sections 0 and 1 hold names and texts, both in GBK.
        return section == 2 ? mp3(i) : (section == 0 ? AUTHORS : AUTHOR_TEXTS)[i].getBytes(Charset.forName("GBK"));
    }

    /**
     * The sample book: an English book of two spreads and two lessons, with nodes for every reader
     * job (sentences, quiz words, a hidden node, an author and new words).
     */
    public static BookWriter sample() {
        return new BookWriter(Book.BOOK_TYPE_ENGLISH, "英语样书")
                .lesson("Unit 1 Hello", 0).lesson("Unit 2 Animals", 2)
                .page(true, 1)
                .node(0x1, 20, 20, 380, 80, "Hello, I am Tom.", "你好，我是汤姆。")
                .node(0x1, 20, 120, 380, 180, "Nice to meet you.", "很高兴见到你。")
                .node(0x200, 20, 420, 120, 480, "practice", "练习")
                .page(false, 1)
                .node(0x80000, 20, 20, 380, 80, "", "静夜思 李白")
                .node(0x20000, 20, 120, 180, 180, "", "山")
                .node(0x20000, 220, 120, 380, 180, "", "水 日 月")
                .node(0x1, 20, 220, 380, 280, "Good morning.", "早上好。")
                .page(true, 2)
                .node(0x1000, 20, 20, 180, 120, "cat", "猫")
                .node(0x1000, 220, 20, 380, 120, "dog", "狗")
                .node(0x8000, 20, 220, 180, 320, "bird", "鸟")
                .node(0x1, 20, 380, 380, 440, "I like animals.", "我喜欢动物。")
                .page(false, 2)
                .node(0x1000, 20, 20, 180, 120, "fish", "鱼")
                .node(0x1000, 220, 20, 380, 120, "duck", "鸭子");
    }

    /** Writes the bundled assets into the folder given (src/main/assets). */
    public static void main(String[] args) throws IOException {
        // args[0] is the assets folder; sample.hpd is the book that ReaderApplication copies on
        // first start.
        sample().write(new File(args[0], "sample.hpd"));
        try (FileOutputStream out = new FileOutputStream(new File(args[0], "reader.mp3"))) {
            out.write(prompts());
        }
    }
}
