/*
 * Keeps a list of segment-play state listeners and calls each one with the state passed to
 * fireStateChange. Adding a listener twice leaves one entry, and each operation locks the list.
 * Listeners run on the firing thread, under the lock and straight from the list, so a listener
 * must not add or remove a listener during its callback.
 */
package com.zentetor.director.internal;

import com.zentetor.director.ISegPlayStateChangeListener;
import com.zentetor.director.ISegPlayStateChangeProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class SegPlayStateChangeProvider implements ISegPlayStateChangeProvider {

    private ArrayList listeners = null;

    public SegPlayStateChangeProvider() {
        this.listeners = new ArrayList();
    }

    public void addStateChangeListener(ISegPlayStateChangeListener listener) {
        synchronized(listeners) {
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeStateChangeListener(ISegPlayStateChangeListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }

    }

    public void fireStateChange(int state) {
        synchronized(listeners) {
            // Iterates the list itself rather than a copy, unlike DirectorManager's notification.
            Iterator iterator = listeners.iterator();
            ISegPlayStateChangeListener listener;
            while(iterator.hasNext()) {
                listener = (ISegPlayStateChangeListener)iterator.next();
                listener.segPlayStateChange(state);
            }
        }
    }
}
