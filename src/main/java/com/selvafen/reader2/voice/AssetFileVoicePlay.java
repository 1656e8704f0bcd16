/*
 * Supplies MediaVoicePlay with a clip cut out of an asset. Each read opens the asset anew, skips
 * to addr and reads exactly len bytes, and the stream is closed however the read ends.
 */
package com.selvafen.reader2.voice;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Plays len bytes at addr inside an asset.
 */
public class AssetFileVoicePlay extends MediaVoicePlay {
    private final Context context;
    private final String asset;
    private final int addr;
    private final int len;

    public AssetFileVoicePlay(Context context, String asset, int addr, int len) {
        this.context = context;
        this.asset = asset;
        this.addr = addr;
        this.len = len;
    }

    @Override
    protected byte[] readClip() throws IOException {
        DataInputStream in = new DataInputStream(context.getAssets().open(asset));
        try {
            byte[] clip = new byte[len];
            // skipBytes may skip fewer than addr bytes when the asset is shorter. readFully then
            // throws EOFException when fewer than len bytes remain.
            in.skipBytes(addr);
            in.readFully(clip);
            return clip;
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return asset + " " + addr + "+" + len;
    }
}
