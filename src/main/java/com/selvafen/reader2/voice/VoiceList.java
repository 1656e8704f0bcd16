/*
 * Singleton queue that plays voice clips one at a time. Each static add method builds a clip,
 * registers the list as its next-voice listener and appends it; addVoice then starts it at once
 * when nothing is playing. When a clip reports its end through onNextVoice, the current slot is
 * cleared and the next queued clip starts, and clearVoiceList stops the current clip and drops the
 * rest.
 */
package com.selvafen.reader2.voice;

import android.content.Context;

import com.selvafen.reader2.data.Book;

import java.io.IOException;
import java.util.ArrayList;

public class VoiceList implements AbsVoicePlay.OnNextVoiceListener {
    /**
     * Created lazily by getInstance, without locking.
     */
    private static VoiceList mVoiceList = null;
    private ArrayList<AbsVoicePlay> voiceList = null;
    /**
     * Non-null while a clip has been started and has not yet reported its end or been stopped.
     */
    private AbsVoicePlay currVoicePlay = null;

    private VoiceList() {
        voiceList = new ArrayList<AbsVoicePlay>();
    }

    public static VoiceList getInstance() {
        if (mVoiceList == null) {
            mVoiceList = new VoiceList();
        }

        return mVoiceList;
    }

    /**
     * Queues a silent pause of time milliseconds, used as the Handler delay.
     */
    public static boolean addNullVoice(int time) {
        VoiceList vl = VoiceList.getInstance();
        NullVoicePlay voicePlay = new NullVoicePlay(time);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);
        return true;
    }

    /**
     * Like the pause above, but also reports voiceId to listener when the pause ends.
     */
    public static boolean addNullVoice(int time, AbsVoicePlay.OnCompletionListener listener, int voiceId) {
        VoiceList vl = VoiceList.getInstance();
        NullVoicePlay voicePlay = new NullVoicePlay(time);
        voicePlay.setVoiceId(voiceId);
        voicePlay.setNextVoiceListener(vl);
        voicePlay.setCompletionListener(listener);

        vl.addVoice(voicePlay);
        return true;
    }

    public static boolean addReaderVoice(Book book, int addr, int len) {
        VoiceList vl = VoiceList.getInstance();
        ReaderVoicePlay voicePlay = new ReaderVoicePlay(book, addr, len);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);

        return true;
    }

    public static boolean addReaderVoice(Context context,  Book book, int addr, int len) {
        boolean success;
        try {
            VoiceList vl = VoiceList.getInstance();

            ReaderFileInputStream readerFileInputStream = new ReaderFileInputStream(book, addr, len);
            HttpVoicePlay voicePlay = new HttpVoicePlay(context,readerFileInputStream);
            voicePlay.setNextVoiceListener(vl);
            vl.addVoice(voicePlay);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public static boolean addPromptVoice(Context context, int id) {
        VoiceList vl = VoiceList.getInstance();

        // The first two entries of the returned array are passed on as the last two constructor
        // arguments, alongside the asset name.
        int[] voiceRange = PromptVoice.getPromptVoice(context, id);
        AssetFileVoicePlay voicePlay = new AssetFileVoicePlay(context, "reader.mp3", voiceRange[0], voiceRange[1]);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);

        return true;
    }

    public static boolean addAuthorVoice(Context context, int addr, int len) {
        VoiceList vl = VoiceList.getInstance();
        AssetFileVoicePlay voicePlay = new AssetFileVoicePlay(context, "AuthorInfo.mp3", addr, len);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);
        return true;
    }

    public static boolean addFileVoice(String filename) {
        VoiceList vl = VoiceList.getInstance();

        FileVoicePlay voicePlay = new FileVoicePlay(filename);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);

        return true;
    }

    public static boolean addFileVoice(String filename, int fileOffset, int len) {
        VoiceList vl = VoiceList.getInstance();

        FileVoicePlay voicePlay = new FileVoicePlay(filename, fileOffset, len);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);

        return true;
    }

    public static boolean addRecord(String filename, int duration) {
        VoiceList vl = VoiceList.getInstance();

        Record voicePlay = new Record(filename, duration);
        voicePlay.setNextVoiceListener(vl);
        vl.addVoice(voicePlay);

        return true;
    }

    public static void clearVoiceList() {
        VoiceList vl = VoiceList.getInstance();
        vl.clear();
    }

    private void playVoice() {
        if (currVoicePlay == null) {
            // Takes clips from the head until one starts; a clip whose play returns false is
            // discarded, so an empty queue or a run of failures leaves currVoicePlay null.
            while (!voiceList.isEmpty()) {
                currVoicePlay = voiceList.get(0);
                voiceList.remove(0);

                if (currVoicePlay.play()) {
                    return;
                } else {
                    currVoicePlay = null;
                }
            }
        }
    }

    private void stopVoice() {
        if (currVoicePlay != null) {
            // Listeners are detached first so that any end notification the stopped clip still
            // sends neither starts the next clip nor reports completion.
            currVoicePlay.setCompletionListener(null);
            currVoicePlay.setNextVoiceListener(null);
            currVoicePlay.stop();
            currVoicePlay = null;
        }
    }

    private void clear() {
        stopVoice();

        voiceList.clear();
    }

    private void addVoice(AbsVoicePlay voicePlay) {
        voiceList.add(voicePlay);
        // Starts this clip only when nothing is current; otherwise it waits its turn.
        playVoice();
    }

    @Override
    public void onNextVoice(AbsVoicePlay voicePlay) {
        // Cleared first because playVoice does nothing while currVoicePlay is set.
        currVoicePlay = null;
        playVoice();
    }
}
