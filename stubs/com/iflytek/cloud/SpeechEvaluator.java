/*
 * Stand-in for the iFlytek speech SDK's SpeechEvaluator (com.iflytek.cloud), a cloud scoring
 * service that cannot be had here and that no package replaces. It cannot hear: an evaluation
 * ends when stopEvaluating() is called or speech_timeout ms pass, writes a short silent WAV at
 * ise_audio_path and answers with a read_sentence result in the SDK's XML layout, built from the
 * given text, in which every score is the value of the system property "ise.score" (out of 5,
 * default 4.5).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeechEvaluator {
    private static final int WAV_RATE = 16000;

    private final Handler handler = new Handler();
    private final HashMap<String, String> params = new HashMap<String, String>();
    private EvaluatorListener listener;
    private String text;
    private Runnable session;

    /**
     * Returns null until SpeechUtility.createUtility has been called.
     */
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        cancel();
        this.text = text;
        this.listener = listener;
        session = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        listener.onBeginOfSpeech();
        String timeout = this.params.get("speech_timeout");
        if (timeout != null && Integer.parseInt(timeout) >= 0) {
            handler.postDelayed(session, Integer.parseInt(timeout));
        }
        return 0;
    }

    public boolean isEvaluating() {
        return session != null;
    }

    /**
     * Ends the speech now; the result follows on the evaluator's thread.
     */
    public void stopEvaluating() {
        if (session != null) {
            handler.removeCallbacks(session);
            handler.post(session);
        }
    }

    public void cancel() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    private void finish() {
        session = null;
        try {
            writeSilence(params.get("ise_audio_path"));
        } catch (IOException e) {
            listener.onError(new SpeechError(10105, "录音文件保存失败"));
            return;
        }
        listener.onEndOfSpeech();
        listener.onResult(new EvaluatorResult(buildResult()), true);
    }

    /**
     * Half a second of 16 kHz, 16-bit mono silence.
     */
    private static void writeSilence(String path) throws IOException {
        int dataLen = WAV_RATE;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVEfmt ".getBytes("US-ASCII"));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes("US-ASCII")).putInt(dataLen);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(wav.array());
        } finally {
            out.close();
        }
    }

    /**
     * One sentence of the text's words between two silences, each word one syllable with a phone
     * per letter; Chinese text gives a word per character.
     */
    private String buildResult() {
        boolean chinese = "zh_cn".equals(params.get("language"));
        String score = System.getProperty("ise.score", "4.5");
        List<String> words = new ArrayList<String>();
        if (chinese) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isLetterOrDigit(text.charAt(i))) {
                    words.add(text.substring(i, i + 1));
                }
            }
        } else {
            for (String word : text.split("[^A-Za-z0-9']+")) {
                if (!word.isEmpty()) {
                    words.add(word.toLowerCase());
                }
            }
        }
        int end = (words.size() + 2) * 40;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?>\n<xml_result>\n");
        xml.append("<read_sentence lan=\"").append(chinese ? "cn" : "en").append("\" type=\"study\" version=\"7,0,0,1024\">\n");
        xml.append("<rec_paper>\n<").append(chinese ? "read_sentence" : "read_chapter")
                .append(" beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"").append(escape(text))
                .append("\" except_info=\"0\" is_rejected=\"false\" total_score=\"").append(score)
                .append("\" word_count=\"").append(words.size()).append("\">\n");
        xml.append("<sentence beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"").append(escape(text))
                .append("\" index=\"0\" time_len=\"").append(end).append("\" total_score=\"").append(score)
                .append("\" word_count=\"").append(words.size()).append("\">\n");
        appendWord(xml, "sil", 0, -1, "0");
        for (int i = 0; i < words.size(); i++) {
            appendWord(xml, words.get(i), i + 1, i, score);
        }
        appendWord(xml, "sil", words.size() + 1, -1, "0");
        xml.append("</sentence>\n</").append(chinese ? "read_sentence" : "read_chapter")
                .append(">\n</rec_paper>\n</read_sentence>\n</xml_result>\n");
        return xml.toString();
    }

    private static void appendWord(StringBuilder xml, String word, int slot, int index, String score) {
        int beg = slot * 40;
        xml.append("<word beg_pos=\"").append(beg).append("\" content=\"").append(escape(word))
                .append("\" dp_message=\"0\" end_pos=\"").append(beg + 40).append("\" global_index=\"").append(index)
                .append("\" index=\"").append(index).append("\" time_len=\"40\" total_score=\"").append(score).append("\">\n");
        xml.append("<syll beg_pos=\"").append(beg).append("\" content=\"").append(escape(word))
                .append("\" end_pos=\"").append(beg + 40).append("\" serr_msg=\"0\">\n");
        for (int i = 0; i < word.length(); i++) {
            xml.append("<phone beg_pos=\"").append(beg + i).append("\" content=\"").append(escape(word.substring(i, i + 1)))
                    .append("\" dp_message=\"0\" end_pos=\"").append(beg + i + 1).append("\"/>\n");
        }
        xml.append("</syll>\n</word>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
