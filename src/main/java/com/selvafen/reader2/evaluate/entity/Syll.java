/*
 * One syllable of a word, with its phones in document order.
 */
package com.selvafen.reader2.evaluate.entity;

import java.util.ArrayList;

public class Syll {
	public String content;
	public ArrayList<Phone> phones;
}
