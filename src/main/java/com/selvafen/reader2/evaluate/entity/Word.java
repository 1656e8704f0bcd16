/*
 * Plain data holder for one evaluated word: text, symbol, timing, score, positions, indexes and
 * syllables.
 */
package com.selvafen.reader2.evaluate.entity;

import java.util.ArrayList;

public class Word {
	public String content;
	public String symbol;
	public int time_len;
	public float total_score;
	public int beg_pos;
	public int end_pos;
	public int dp_message;
	public int index;
	public int global_index;

	public ArrayList<Syll> sylls;
}
