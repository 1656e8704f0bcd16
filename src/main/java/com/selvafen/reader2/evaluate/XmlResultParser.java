/*
 * Turns the evaluator's XML into a ReadSentenceResult in one forward pass of a pull parser that
 * looks only at start tags. Before rec_paper is met, the outer read_sentence supplies the
 * language. After it, read_chapter or a nested read_sentence starts the result. Each sentence,
 * word, syll and phone is attached to the latest parent one level up, which is held in the local
 * variables. A failure part way through is logged, and whatever had been built by then is
 * returned.
 */
package com.selvafen.reader2.evaluate;

import android.util.Log;
import android.util.Xml;

import com.selvafen.reader2.evaluate.entity.Phone;
import com.selvafen.reader2.evaluate.entity.Sentence;
import com.selvafen.reader2.evaluate.entity.Syll;
import com.selvafen.reader2.evaluate.entity.Word;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;
import com.selvafen.reader2.evaluate.result.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the evaluator's read_sentence XML: xml_result / read_sentence(lan) / rec_paper / the
 * paper (read_chapter in English, read_sentence in Chinese) / sentence / word / syll / phone.
 */
public class XmlResultParser {

    /**
     * Returns null when the text holds no paper.
     */
    public Result parse(String xml) {
        ReadSentenceResult result = null;
        String language = null;
        Sentence sentence = null;
        Word word = null;
        Syll syll = null;
        // Two tags share the name read_sentence: the outer one carries lan, and the one inside
        // rec_paper is the paper itself. This flag tells them apart; it is set once and never
        // cleared.
        boolean inPaper = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("rec_paper".equals(tag)) {
                    inPaper = true;
                } else if ("read_sentence".equals(tag) && !inPaper) {
                    language = parser.getAttributeValue(null, "lan");
                } else if ("read_chapter".equals(tag) || "read_sentence".equals(tag)) {
                    result = new ReadSentenceResult();
                    result.language = language;
                    result.total_score = getFloat(parser, "total_score");
                    result.is_rejected = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                    result.sentences = new ArrayList<Sentence>();
                } else if ("sentence".equals(tag) && result != null) {
                    sentence = new Sentence();
                    sentence.content = parser.getAttributeValue(null, "content");
                    sentence.beg_pos = getInt(parser, "beg_pos");
                    sentence.end_pos = getInt(parser, "end_pos");
                    sentence.time_len = getInt(parser, "time_len");
                    sentence.total_score = getFloat(parser, "total_score");
                    sentence.index = getInt(parser, "index");
                    sentence.word_count = getInt(parser, "word_count");
                    sentence.words = new ArrayList<Word>();
                    result.sentences.add(sentence);
                } else if ("word".equals(tag) && sentence != null) {
                    word = new Word();
                    word.content = parser.getAttributeValue(null, "content");
                    word.symbol = parser.getAttributeValue(null, "symbol");
                    word.time_len = getInt(parser, "time_len");
                    word.total_score = getFloat(parser, "total_score");
                    word.beg_pos = getInt(parser, "beg_pos");
                    word.end_pos = getInt(parser, "end_pos");
                    word.dp_message = getInt(parser, "dp_message");
                    word.index = getInt(parser, "index");
                    word.global_index = getInt(parser, "global_index");
                    word.sylls = new ArrayList<Syll>();
                    sentence.words.add(word);
                } else if ("syll".equals(tag) && word != null) {
                    syll = new Syll();
                    syll.content = parser.getAttributeValue(null, "content");
                    syll.phones = new ArrayList<Phone>();
                    word.sylls.add(syll);
                } else if ("phone".equals(tag) && syll != null) {
                    Phone phone = new Phone();
                    phone.content = parser.getAttributeValue(null, "content");
                    syll.phones.add(phone);
                }
            }
        } catch (Exception e) {
            Log.e("XmlResultParser", "parse: " + e);
        }
        return result;
    }

    /**
     * A missing attribute reads as 0. A present but non-numeric one throws NumberFormatException,
     * which parse catches, ending the parse there.
     */
    private static int getInt(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Behaves as getInt does, so a missing total_score reads as 0.0 rather than being told apart
     * from a real zero score.
     */
    private static float getFloat(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }
}
