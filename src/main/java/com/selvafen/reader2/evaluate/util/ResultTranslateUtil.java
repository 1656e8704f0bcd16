package com.selvafen.reader2.evaluate.util;

/**
 * Turns the evaluator's special codes into words a reader can show.
 */
public class ResultTranslateUtil {

	public static String getContent(String content) {
		if ("sil".equals(content) || "silv".equals(content)) {
			return "静音";
		} else if ("fil".equals(content)) {
			return "噪音";
		}
		// Every other value, null included, comes back unchanged.
		return content;
	}
}
