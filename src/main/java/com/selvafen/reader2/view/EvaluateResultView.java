/*
 * Displays a sentence-reading score as rows of rating bars. setResult replaces all child rows: a
 * Chinese result gets a single overall rating row. Any other result gets one row per word, with
 * the word's text in a column of shared width so the ratings line up.
 */
package com.selvafen.reader2.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvafen.reader2.R;
import com.selvafen.reader2.evaluate.entity.Word;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;

import java.util.List;

public class EvaluateResultView extends LinearLayout {

    private ReadSentenceResult result;

    public EvaluateResultView(Context context) {
        super(context);
    }

    public EvaluateResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public EvaluateResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing null removes all rows and adds none.
     */
    public void setResult(ReadSentenceResult result) {
        this.result = result;
        populateViews();
        postInvalidate();
    }

    private void populateViews() {
        removeAllViews();
        if (result != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The constant is compared first, so a null language takes the per-word branch.
            if ("cn".equals(result.language)) {
                View v = inflater.inflate(R.layout.word_cn, null);
                RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating);
                ratingBar.setRating(result.total_score);
                addView(v);
            } else {
                List<Word> words = result.getWordsResult();
                // Computed once so every row's text column gets the same width.
                int width = getMaxWidth(words);
                for (Word word : words) {
                    View v = inflater.inflate(R.layout.word, null);
                    TextView textView = (TextView)v.findViewById(R.id.textView);
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    lp.width = width;
                    textView.setLayoutParams(lp);
                    textView.setText(word.content);

                    RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating);
                    ratingBar.setRating(word.total_score);
                    addView(v);
                }
            }
        }
    }

    /**
     * Measures each word in a throwaway TextView at text size 24, using measure(0,0) as
     * UNSPECIFIED in both directions, and returns the widest plus a 20 px margin. For example,
     * widths 80 and 120 give 140. A null or empty list returns 0 without the margin.
     */
    private int getMaxWidth(List<Word> words) {
        int width = 0;
        if (words == null || words.size() == 0) {
            return width;
        }

        for (Word word : words) {
            TextView v = new TextView(getContext());
            v.setTextSize(24);
            v.setText(word.content);
            v.measure(0, 0);
            if (width < v.getMeasuredWidth()) {
                width = v.getMeasuredWidth();
            }

        }
        return width + 20;
    }
}
