package com.selvafen.reader2.evaluate.result;

import com.selvafen.reader2.evaluate.entity.Sentence;

import java.util.ArrayList;

/**
 * 评测结果
 */
public class Result {
	/**
	 * "en" or "cn", as the result's lan attribute gives it.
	 */
	public String language;
	public String category;
	/**
	 * Out of 5.
	 */
	public float total_score;
	/**
	 * True only when the result XML says exactly true.
	 */
	public boolean is_rejected;
	public ArrayList<Sentence> sentences;
}
