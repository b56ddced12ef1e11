/*
 * Keeps a list of state listeners without duplicates and calls each one with an int state when
 * fireStateChange runs. The list lock is held for the whole round of callbacks, so adding or
 * removing from another thread waits until every listener has returned.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IStateChangeListener;
import com.zentetor.core.IStateChangeProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class StateChangeProvider implements IStateChangeProvider {
	private ArrayList listeners = new ArrayList();
	
	public void addStateChangeListener(IStateChangeListener l)
	{
		synchronized (listeners) {
  			// contains compares with equals, so a listener equal to one already registered is
  			// skipped and is called only once per fire.
  			if(!listeners.contains(l)) listeners.add(l);
		}
	}
	public void removeStateChangeListener(IStateChangeListener l)
	{
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public void fireStateChange(int state)
	{
		synchronized (listeners) {
			Iterator iter=listeners.iterator();
			while(iter.hasNext())
			{
				IStateChangeListener l=(IStateChangeListener)iter.next();
				l.stateChange(state);
			}
		}
	}
}
