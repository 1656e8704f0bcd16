/*
 * Serves a fixed in-memory byte array with a given MIME type through the RandomAccessInputStream
 * contract; open and close do nothing.
 */
package com.selvafen.reader2.voice;

public class ByteArrayInputStream implements RandomAccessInputStream {
    private byte[] data;
    private String mimeType;

    public ByteArrayInputStream(byte[] data, String mimeType) {
        this.data = data;
        this.mimeType = mimeType;
    }

    @Override
    public void open() {

    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int read(byte[] buff, int offset, int length) {
        if (offset < 0) {
            offset = 0;
        }
        if (length > data.length - offset) {
            length = data.length - offset;
        }
        if (length > 0) {
            System.arraycopy(data, offset, buff, 0, length);
        }
        return length;
    }

    @Override
    public int length() {
        return data.length;
    }

    @Override
    public void close() {

    }
}
