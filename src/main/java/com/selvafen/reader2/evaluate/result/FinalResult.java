/*
 * Result holding a return code and total score, printed as one labelled line.
 */
package com.selvafen.reader2.evaluate.result;

/**
 * 最终结果，也就是总分
 */
public class FinalResult extends Result{
	public int ret;
	public float total_score;

	@Override
	public String toString() {
		return "返回值："+ret+"，总分："+total_score;
	}
}
