/*
 * Stands in for a timed silent pause in the queue: play posts a delayed message and, when it
 * arrives, notifies the listeners as a finished clip would. The Handler is bound to the Looper of
 * the constructing thread, so the notification runs there.
 */
package com.selvafen.reader2.voice;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class NullVoicePlay extends AbsVoicePlay implements Handler.Callback {
    private Handler handler;
    private int time = 0;

    public NullVoicePlay() {
        handler = new Handler(this);
        this.time = 0;
    }

    public NullVoicePlay(int time) {
        handler = new Handler(this);
        this.time = time;
    }

    @Override
    public boolean play() {
        handler.sendMessageDelayed(Message.obtain(handler, 1062728), time);
        return true;
    }

    @Override
    public void stop() {

    }

    @Override
    public int getDuration() throws IOException {
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result;
        if (msg.what == 1062728) {
            if (completionListener != null) {
                completionListener.onCompletion(voiceId);
            }

            if (nextVoiceListener != null) {
                nextVoiceListener.onNextVoice(this);
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
