/*
 * Keeps a duplicate-free list of text listeners and forwards an item change to each one. Add,
 * remove and fire all lock the same list.
 */
package com.zentetor.core.internal;

import com.zentetor.core.ITextChangeListener;
import com.zentetor.core.ITextChangeProvider;
import com.zentetor.text.ITextItem;

import java.util.ArrayList;
import java.util.Iterator;

public class TextChangeProvider implements ITextChangeProvider {

	private ArrayList listeners = new ArrayList();

	public void addTextChangeListener(ITextChangeListener l)
	{
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}
	public void removeTextChangeListener(ITextChangeListener l)
	{
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	/**
	 * Passes item, act and pos unchanged to every listener, in the order they were added, while
	 * holding the list lock. A slow listener therefore holds up registration calls on other
	 * threads.
	 */
	public void fireItemChange(ITextItem item,int act,int pos)
	{
		synchronized (listeners) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				ITextChangeListener l = (ITextChangeListener) iter.next();
				l.itemChange(item,act,pos);
			}
		}
	}
}
