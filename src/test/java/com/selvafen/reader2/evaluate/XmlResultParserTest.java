/*
 * Feeds XmlResultParser a hand-written English read_sentence result. It checks the language, the
 * category, the total score, the rejection flag and the word list, and checks that getAverage
 * weights each word's score by its phone count.
 */
package com.selvafen.reader2.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvafen.reader2.evaluate.entity.Word;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlResultParserTest {
    /**
     * Builds one word element holding a single syllable, with one phone element for each given
     * phone.
     */
    private static String word(String content, String score, String... phones) {
        StringBuilder xml = new StringBuilder("<word content=\"" + content + "\" total_score=\"" + score + "\">"
                + "<syll content=\"" + content + "\">");
        for (String phone : phones) {
            xml.append("<phone content=\"").append(phone).append("\"/>");
        }
        return xml.append("</syll></word>").toString();
    }

    /** ReaderStudy scores by getAverage: each word weighs by its phones, silence and noise not at all. */
    @Test
    public void englishReadSentenceAveragesWordScoresByPhones() {
        // The sentence holds five word elements: two sil, one fil, and the real words good (3
        // phones) and morning (5 phones).
        String xml = "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\"><rec_paper>"
                + "<read_chapter content=\"Good morning.\" is_rejected=\"false\" total_score=\"3.0\" word_count=\"2\">"
                + "<sentence content=\"Good morning.\" index=\"0\" total_score=\"3.0\" word_count=\"2\">"
                + word("sil", "0", "sil") + word("good", "4.0", "g", "uh", "d")
                + word("fil", "0", "fil") + word("morning", "2.0", "m", "ao", "n", "ih", "ng") + word("sil", "0", "sil")
                + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";
        ReadSentenceResult result = (ReadSentenceResult) new XmlResultParser().parse(xml);
        assertEquals("en", result.language);
        assertEquals("read_sentence", result.category);
        assertEquals(3.0f, result.total_score, 0);
        assertFalse(result.is_rejected);
        List<Word> words = result.getWordsResult();
        // Only good and morning remain in the word list; the sil and fil entries are left out.
        assertEquals(2, words.size());
        assertEquals("morning", words.get(1).content);
        assertEquals(5, words.get(1).sylls.get(0).phones.size());
        // (4.0 × 3 + 2.0 × 5) / 8 = 22 / 8 = 2.75, whereas a plain mean of the two word scores
        // would give 3.0.
        assertEquals((4.0f * 3 + 2.0f * 5) / 8, result.getAverage(), 1e-6);
    }
}
