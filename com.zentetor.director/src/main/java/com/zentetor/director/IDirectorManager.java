/*
 * Registry of directors keyed by string id, with one current director and listeners told of every
 * creation, removal and current change.
 */
package com.zentetor.director;

public interface IDirectorManager {

    public IDirector createDirector(String id);
    public IDirector getDirector(String id);
    public void destroyDirector(String id);

    public void setCurrentDirector(String id);
    public IDirector getCurrentDirector();


    public void addDirectorListener(IDirectorListener listener);
    public void removeDirectorListener(IDirectorListener listener);
}
