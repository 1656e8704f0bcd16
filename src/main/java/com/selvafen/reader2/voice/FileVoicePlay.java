/*
 * Supplies MediaVoicePlay with a clip read from a file on disk, reopening the file on every read.
 */
package com.selvafen.reader2.voice;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a whole file, or len bytes at offset inside one.
 */
public class FileVoicePlay extends MediaVoicePlay {
    private final String filename;
    private final int offset;
    private final int len;

    /**
     * A len of -1 means the whole file, read from offset 0.
     */
    public FileVoicePlay(String filename) {
        this(filename, 0, -1);
    }

    public FileVoicePlay(String filename, int offset, int len) {
        this.filename = filename;
        this.offset = offset;
        this.len = len;
    }

    @Override
    protected byte[] readClip() throws IOException {
        RandomAccessFile file = new RandomAccessFile(filename, "r");
        try {
            // With len below 0 the buffer takes the file's full length. For example, a 5000-byte
            // file read whole gives 5000 bytes, while offset 300 with len 104 gives bytes 300 to
            // 403.
            byte[] clip = new byte[len < 0 ? (int) file.length() : len];
            file.seek(offset);
            file.readFully(clip);
            return clip;
        } finally {
            file.close();
        }
    }

    @Override
    public String toString() {
        // Names the clip by its path alone for a whole file, or as "path offset+len" for a slice.
        return len < 0 ? filename : filename + " " + offset + "+" + len;
    }
}
