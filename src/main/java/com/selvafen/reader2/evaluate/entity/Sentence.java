/*
 * Plain data holder for one evaluated sentence: text, positions, timing, score and words.
 */
package com.selvafen.reader2.evaluate.entity;

import java.util.ArrayList;

public class Sentence {
	public int beg_pos;
	public int end_pos;
	public String content;
	public int time_len;
	public float total_score;
	public int index;
	public int word_count;

    public ArrayList<Word> words;
}
