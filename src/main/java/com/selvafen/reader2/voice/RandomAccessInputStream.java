/*
 * Byte source read by absolute position, with a MIME type, used to feed HttpVoicePlay's local HTTP
 * server.
 */
package com.selvafen.reader2.voice;

import java.io.IOException;

public interface RandomAccessInputStream {
    public void open() throws IOException;
    public String getMimeType();
    public int read(byte[] buff, int offset, int length) throws IOException;
    public int length() throws IOException;
    public void close() throws IOException;
}
