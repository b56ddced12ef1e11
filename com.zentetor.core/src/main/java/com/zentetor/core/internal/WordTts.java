/*
 * Holds a word and its list of fragments. setFrags stores the given list reference, so it is
 * shared with the caller, not copied.
 */
package com.zentetor.core.internal;

import java.util.ArrayList;
import java.util.List;

public class WordTts {
	private String word;
	private List frags = new ArrayList();
	public WordTts(String word) {
		this.word = word;
	};
	public String getWord() {
		return word;
	}
	public List getFrags() {
		return frags;
	}
	public void setFrags(List frags) {
		this.frags = frags;
	}
}
