/*
 * Keeps a duplicate-free list of word-state listeners and tells each one which word changed and
 * whether it is now known. Every access locks the list, so registration on another thread waits
 * while a notice is being delivered.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IWordStateListener;
import com.zentetor.core.IWordStateProvider;

import java.util.ArrayList;
import java.util.Iterator;

public final class WordStateProvider implements IWordStateProvider {
	private ArrayList listeners = new ArrayList();
	
	public final void addWordStateListener(IWordStateListener l)
	{
		synchronized (listeners) {
			if(!listeners.contains(l)) listeners.add(l);
		}
	}
	public final void removeWordStateListener(IWordStateListener l)
	{
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	/**
	 * Called by UserWord after a known-word update. The word and flag reach each listener in the
	 * order they were added.
	 */
	public final void fireWordStateChange(String word,boolean known)
	{
		synchronized (listeners) {
			Iterator iter=listeners.iterator();
			while(iter.hasNext())
			{
				IWordStateListener l=(IWordStateListener)iter.next();
				l.stateChanged(word, known);
			}
		}
	}
}
