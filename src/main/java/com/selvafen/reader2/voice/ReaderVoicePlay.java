/*
 * Supplies MediaVoicePlay with a clip taken from a book file, through a ReaderFileInputStream set
 * at construction to the addr and len range.
 */
package com.selvafen.reader2.voice;

import com.selvafen.reader2.data.Book;

/**
 * Plays the MP3 segment of len bytes at addr inside a book file.
 */
public class ReaderVoicePlay extends MediaVoicePlay {
    private final int addr;
    private final int len;
    private final ReaderFileInputStream inputStream;

    public ReaderVoicePlay(Book book, int addr, int len) {
        this.addr = addr;
        this.len = len;
        inputStream = new ReaderFileInputStream(book, addr, len);
    }

    @Override
    protected byte[] readClip() {
        byte[] clip = new byte[len];
        inputStream.read(clip, 0, len);
        return clip;
    }

    @Override
    public String toString() {
        // Names the clip by its range in the book, for example "book 2048+104".
        return "book " + addr + "+" + len;
    }
}
