/*
 * Keeps a duplicate-free list of listeners and reports a change in a word sequence to each one.
 * Every access locks the list, so callbacks and registration never overlap.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IWordsChangeListener;
import com.zentetor.core.IWordsChangeProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class WordsChangeProvider implements IWordsChangeProvider {

	private ArrayList listeners = new ArrayList();

	public void addWordsChangeListener(IWordsChangeListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}

	public void removeWordsChangeListener(IWordsChangeListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * The before and after arrays go to every listener as the same references. If one listener
	 * changes their contents, the listeners called after it see the change.
	 */
	public void fireWordsChange(String[] before, String[] after, int current) {
		synchronized (listeners) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				IWordsChangeListener l = (IWordsChangeListener) iter.next();
				l.wordsChange(before, after, current);
			}
		}
	}
}
