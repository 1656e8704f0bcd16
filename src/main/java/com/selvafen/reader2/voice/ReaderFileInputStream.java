/*
 * Exposes voiceLength bytes of a Book, starting at voiceAddr, as an audio/mpeg stream. length
 * reports 1024 extra bytes, and reads that reach past the clip return zeros there, so the served
 * stream ends in padding.
 */
package com.selvafen.reader2.voice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;

import com.selvafen.reader2.data.Book;

import java.util.Arrays;

public class ReaderFileInputStream implements RandomAccessInputStream {

    private Book book;
    private int voiceAddr;
    private int voiceLength;

    public ReaderFileInputStream(Book book, int addr, int length) {
        this.book = book;
        voiceAddr = addr;
        voiceLength = length;
    }

    @Override
    public void open() {

    }

    @Override
    public String getMimeType() {
        return "audio/mpeg";
    }

    @Override
    public int read(byte[] buff, int offset, int length) {
        // Clears the requested span first; with voiceLength 1000, offset 900 and length 500, it
        // reads 100 bytes from the book at voiceAddr + 900 into buff[0..99], leaves buff[100..499]
        // zero, and still returns 500.
        Arrays.fill(buff, 0, length, (byte) 0x00);

        int filelen = length;
        if (offset + filelen > voiceLength) {
            filelen = voiceLength - offset;
        }
        if (filelen > 0) {
            book.readFile(buff, voiceAddr + offset, filelen);
        }
        return length;
    }

    private boolean isBlueToothHeadsetConnected() {
        boolean retval = true;
        try {
            retval = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return retval;
    }

    @Override
    public int length() {
        return voiceLength + 1024;
    }

    @Override
    public void close() {

    }
}
