/*
 * Records the microphone through MediaRecorder as an AbsVoicePlay. play() sets up and starts the
 * recorder and, for a positive limit, posts itself on a Handler to end the recording after that
 * many seconds. run() ends the recording and calls complete(); stop() cancels the pending callback
 * and ends it without calling complete(). The Handler is made at construction, so the object must
 * be built on a thread with a Looper.
 */
package com.selvafen.reader2.voice;

import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Records the microphone into an AMR file. It completes after the given seconds; with 0 it runs
 * until stop(), which still leaves a finished file.
 */
public class Record extends AbsVoicePlay implements Runnable {
    private final String filename;
    private final int seconds;
    private final Handler handler = new Handler();
    private MediaRecorder recorder;

    public Record(String filename, int seconds) {
        this.filename = filename;
        this.seconds = seconds;
    }

    @Override
    public boolean play() {
        // The setters must run in this order (source, format, encoder, output file, then prepare
        // and start), as MediaRecorder's state machine requires.
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filename);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            finishRecording();
            return false;
        }
        if (seconds > 0) {
            // For example, 5 seconds posts run() 5000 ms later.
            handler.postDelayed(this, seconds * 1000);
        }
        return true;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(this);
        finishRecording();
    }

    @Override
    public int getDuration() {
        return seconds * 1000;
    }

    @Override
    public void run() {
        finishRecording();
        complete();
    }

    private void finishRecording() {
        if (recorder != null) {
            try {
                // stop() throws RuntimeException when no valid audio was captured, for example
                // when stopped at once. The recorder is released anyway.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
