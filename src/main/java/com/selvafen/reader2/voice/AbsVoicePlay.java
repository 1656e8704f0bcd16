/*
 * Base for queued voice clips: each subclass starts playback in play and, when it finishes,
 * notifies first the completion listener with voiceId and then the next-voice listener, which
 * VoiceList uses to start the following clip. Both listeners may be null, and clearing them before
 * stop keeps a late finish from advancing the queue.
 */
package com.selvafen.reader2.voice;

import java.io.IOException;

abstract public class AbsVoicePlay {
    public final static int VOICE_ERROR = 0;
    public final static int VOICE_PLAY = 0x01;
    public final static int VOICE_STOP = 0x02;
    public final static int VOICE_PAUSE = 0x03;
    public final static int VOICE_RESUME = 0x04;
    public final static int VOICE_COMPLETE = 0x05;
    public final static int VOICE_SEEK = 0x06;
    public final static int VOICE_ALL = 0x07;

    protected OnCompletionListener completionListener;
    protected OnNextVoiceListener nextVoiceListener;
    /**
     * Only echoed back to the completion listener; zero unless set.
     */
    protected int voiceId;
    
    public interface OnCompletionListener {
        public void onCompletion(int voiceId);
    }

    public interface OnNextVoiceListener {
        public void onNextVoice(AbsVoicePlay voicePlay);
    }

    /**
     * Returns false when playback could not be started; VoiceList then drops the clip and tries
     * the next one.
     */
    abstract public boolean play();
    abstract public void stop();
    abstract public int getDuration() throws IOException;

    /**
     * Reports the end of this clip: its own completion first, then the queue's next voice.
     */
    protected void complete() {
        if (completionListener != null) {
            completionListener.onCompletion(voiceId);
        }
        if (nextVoiceListener != null) {
            nextVoiceListener.onNextVoice(this);
        }
    }

    public OnCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public OnNextVoiceListener getNextVoiceListener() {
        return nextVoiceListener;
    }

    public void setNextVoiceListener(OnNextVoiceListener nextVoiceListener) {
        this.nextVoiceListener = nextVoiceListener;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }
}
