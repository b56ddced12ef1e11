/*
 * Keeps directors in a map by id, tracks the current one, and tells registered listeners of each
 * addition, removal and change of current. createDirector refuses an id already in use.
 * destroyDirector sends its removal event first; if the removed director was current, it then
 * sends a current change with null. Only the listener list is guarded by a lock; the map and
 * currentDirector are not.
 */
package com.zentetor.director.internal;

import static com.zentetor.director.DirectorContants.DIRECTOR_ADD;
import static com.zentetor.director.DirectorContants.DIRECTOR_CURRENT;
import static com.zentetor.director.DirectorContants.DIRECTOR_REMOVE;

import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.director.IDirectorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DirectorManager implements IDirectorManager{
    /**
     * Raw map from id String to IDirector; HashMap, so a null id is also a valid key.
     */
    private Map directors = null;
    private IDirector currentDirector = null;
    private ArrayList listeners = null;
    public DirectorManager(){
        directors = new HashMap();
        listeners = new ArrayList();

    }

    public final void addDirectorListener(IDirectorListener listener) {
        synchronized(listeners){
            // Adding the same listener twice leaves one entry, judged by equals.
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public final void removeDirectorListener(IDirectorListener listener) {
        synchronized(listeners){
            listeners.remove(listener);
        }

    }

    /**
     * Listeners run on the caller's thread while the list is locked. They are called from a copy,
     * so a listener may add or remove a listener here.
     */
    private void notifyDirectorChange(int change, IDirector director){
        synchronized(listeners){
            Iterator iterator = new ArrayList(listeners).iterator();
            while(iterator.hasNext()){
                IDirectorListener listener = (IDirectorListener)iterator.next();
                listener.handleDirectorChange(change, director);
            }
        }

    }

    /**
     * A taken id yields null rather than the existing director, and no event is sent in that case.
     */
    public final IDirector createDirector(String id) {
        IDirector director = getDirector(id);
        if(director != null) return null;
        director = new Director(id);
        directors.put(id, director);
        notifyDirectorChange(DIRECTOR_ADD, director);
        return director;
    }


    public final void destroyDirector(String id) {
        IDirector director = getDirector(id);
        if(director == null) return;
        directors.remove(id);
        notifyDirectorChange(DIRECTOR_REMOVE, director);
        // The removed id is no longer found, so this clears the current director and tells so.
        if(director == currentDirector) setCurrentDirector(id);
    }

    public final IDirector getCurrentDirector() {
        return currentDirector;
    }

    public final IDirector getDirector(String id) {
        return (IDirector)directors.get(id);
    }

    /**
     * An unknown id sets current to null and still notifies listeners, passing null as the
     * director.
     */
    public final void setCurrentDirector(String id) {
        currentDirector = (IDirector)directors.get(id);
        notifyDirectorChange(DIRECTOR_CURRENT, currentDirector);

    }
}
