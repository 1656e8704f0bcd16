/*
 * One phone of a syllable, holding the phone tag's content attribute.
 */
package com.selvafen.reader2.evaluate.entity;

public class Phone {
	public String content;
}
