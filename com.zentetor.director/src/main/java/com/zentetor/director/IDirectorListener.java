/*
 * Callback for director events; change is DIRECTOR_ADD, DIRECTOR_REMOVE or DIRECTOR_CURRENT, and
 * director may be null for a current change.
 */
package com.zentetor.director;

public interface IDirectorListener {
    public void handleDirectorChange(int change, IDirector director);
}
