/*
 * Pairs a tag name with the text read under it; both are fixed at construction.
 */
package com.zentetor.core.internal;

public class WordFrag {
	private String tag;
	private String text;

	public WordFrag(String tag,String text) {
		this.tag=tag;
		this.text=text;
	}

	public String getTag() {
		return tag;
	}
	public String getText() {
		return text;
	}
}
