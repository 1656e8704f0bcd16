/*
 * Plays a clip held in memory through MediaPlayer: play() takes the bytes from the subclass,
 * prepares asynchronously and starts once prepared. The playing player is kept in one field.
 * Completion, error or stop() release it, and only completion and error also call complete().
 * getDuration() builds a separate player, so it reads the clip again and leaves any playback
 * alone.
 */
package com.selvafen.reader2.voice;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Base of the clips played through MediaPlayer: a subclass only reads its clip's bytes. When the
 * clip ends or fails the player is released and the listeners are told; stop() tells no one.
 */
public abstract class MediaVoicePlay extends AbsVoicePlay implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;

    protected abstract byte[] readClip() throws IOException;

    /**
     * Serves the clip from memory.
     */
    private void setDataSource(MediaPlayer player) throws IOException {
        // The clip is read once per call and held for the player's life; readAt serves slices of
        // this array.
        final byte[] clip = readClip();
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) {
                // Returning -1 tells MediaPlayer the stream has ended. For example, with a
                // 104-byte clip, a read at position 100 asking for 16 bytes is cut to 4, and a
                // read at 104 gets -1.
                if (position >= clip.length) {
                    return -1;
                }
                size = (int) Math.min(size, clip.length - position);
                System.arraycopy(clip, (int) position, buffer, offset, size);
                return size;
            }

            @Override
            public long getSize() {
                return clip.length;
            }

            @Override
            public void close() {
            }
        });
    }

    @Override
    public boolean play() {
        try {
            mediaPlayer = new MediaPlayer();
            setDataSource(mediaPlayer);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once, so play() reports true before any sound is heard. A
            // later decoding failure arrives through onError, not as a false result here.
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    @Override
    public void stop() {
        release();
    }

    /**
     * The clip's length in ms, read by preparing a player of its own.
     */
    @Override
    public int getDuration() throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            setDataSource(player);
            player.prepare();
            return player.getDuration();
        } finally {
            player.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        complete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        complete();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and complete() runs only once.
        return true;
    }

    /**
     * Nulling the field makes a repeated release do nothing, for example stop() after completion.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
