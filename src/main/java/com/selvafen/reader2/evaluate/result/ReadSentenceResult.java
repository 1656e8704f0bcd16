/*
 * Holds an English sentence or word reading result, tagged with category read_sentence and filled
 * with the inherited language, score, rejection flag and sentence list. toString and
 * formatDetails_EN turn raw scores into points by multiplying by 20 and truncating. getWordsResult
 * and getAverage walk the same sentence-to-word tree, skipping entries marked sil, silv or fil.
 */
package com.selvafen.reader2.evaluate.result;

import com.selvafen.reader2.evaluate.entity.Phone;
import com.selvafen.reader2.evaluate.entity.Sentence;
import com.selvafen.reader2.evaluate.entity.Syll;
import com.selvafen.reader2.evaluate.entity.Word;
import com.selvafen.reader2.evaluate.util.ResultTranslateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语评测结果结构和内容。 ReadSentence/ReadWord
 */
public class ReadSentenceResult extends Result {
    public ReadSentenceResult(){
        category = "read_sentence";
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if ("en".equals(language)){ //英文
            // Only English yields text; other languages give an empty string. A rejected result or
            // a raw total under 2.0, that is under 40 points, prints only a fixed reminder line; a
            // total of 4.5 prints 90.
            if (is_rejected ||  this.total_score < 2.0){
                buffer.append("小朋友要认真哦");
            }else {
                buffer.append("评测结果\n");
                buffer.append("总分:\t" + (int)(this.total_score*20) + "分\n");

                buffer.append(formatDetails_EN());
            }
        }

        return buffer.toString();
    }

    public String formatDetails_EN() {
        StringBuffer buffer = new StringBuffer();

        if (null == this.sentences) {
            return buffer.toString();
        }

        for (Sentence sentence : this.sentences) {
            // Noise and silence entries are recognised by their translated content, whereas
            // getWordsResult and getAverage compare the raw marker strings.
            if("噪音".equals(ResultTranslateUtil.getContent(sentence.content))
                    || "静音".equals(ResultTranslateUtil.getContent(sentence.content))) {
                continue;
            }
            if(null != sentence.words) {
                for (Word word : sentence.words) {
                    if("噪音".equals(ResultTranslateUtil.getContent(word.content))
                            || "静音".equals(ResultTranslateUtil.getContent(word.content))) {
                        continue;
                    }
                    // A word scored 3.96 shows as 79, since 79.2 is truncated.
                    buffer.append("\n单词[" +  ResultTranslateUtil.getContent(word.content) + "]")
                            .append("得分：" + (int)(word.total_score*20) + "分");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Always returns a new list, empty when sentences is null, holding the scored words in order.
     */
    public List<Word> getWordsResult(){
        List<Word> data = new ArrayList<Word>(10);
        if(sentences != null) {
            for (Sentence sentence : sentences) {
                if ("sil".equals(sentence.content)|| "silv".equals(sentence.content) || "fil".equals(sentence.content)) {
                    continue;
                }
                if (sentence.words != null) {
                    for (Word word : sentence.words) {
                        if ("sil".equals(word.content) || "silv".equals(word.content) || "fil".equals(word.content)) {
                            continue;
                        }
                        data.add(word);
                    }
                }
            }
        }
        return data;
    }

    /**
     * For English, averages word scores weighted by phone count, or returns 0 when sentences is
     * null or the result is rejected; other languages return the inherited total_score unchanged.
     */
    public float getAverage(){
        float val = 0;
        if ("en".equals(language)) {// 英文
            int wordCount = 0;
            int number = 0;
            float sum = 0;
            if (null == this.sentences) {
                return val;
            } else if (is_rejected) {
                return val;
            }

            for (Sentence sentence : this.sentences) {
                if ("sil".equals(sentence.content) ||
                        "silv".equals(sentence.content)
                        || "fil".equals(sentence.content)) {
                    continue;
                }
                if (null != sentence.words) {
                    for (Word word : sentence.words) {
                        if ("sil".equals(word.content)
                                || "silv".equals(word.content)
                                || "fil".equals(word.content)) {
                            continue;
                        }
                        // Holds the last counted word's score, returned alone when exactly one
                        // word was counted.
                        val = word.total_score;

                        wordCount++;
                        // A word without syllables counts once at its own score.
                        if (word.sylls == null) {
                            number++;
                            sum += word.total_score;
                            continue;
                        }
                        // 按音素个数加权单词得分
                        for (Syll syll : word.sylls) {
                            if (syll.phones != null) {
                                for (Phone p : syll.phones) {
                                    number++;
                                    sum += word.total_score;
                                }
                            }
                        }
                    }
                }
            }

            if (wordCount == 1) {
                return val;
            } else {
                // If no phones or syllable-less words were counted, the average is 0.
                return number > 0 ? (sum / number): 0.0f;
            }

        }else {// 中文、情景对话
            val = total_score;
        }

        return val;
    }

}
