/*
 * Keeps a duplicate-free list of volume listeners and passes each new int volume to all of them.
 * Every access locks the list, so callbacks and registration never overlap.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IVolumeChangeListener;
import com.zentetor.core.IVolumeChangeProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class VolumeChangeProvider implements IVolumeChangeProvider {

	private ArrayList listeners = new ArrayList();

	public void addVolumeChangeListener(IVolumeChangeListener l)
	{
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}
	public void removeVolumeChangeListener(IVolumeChangeListener l)
	{
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Listeners run in the order they were added, while the lock is held, and each gets the same
	 * volume value.
	 */
	public void fireVolumeChange(int volume)
	{
		synchronized (listeners) {
			Iterator iter=listeners.iterator();
			while(iter.hasNext())
			{
				IVolumeChangeListener l=(IVolumeChangeListener)iter.next();
				l.volumeChange(volume);
			}
		}
	}
}
