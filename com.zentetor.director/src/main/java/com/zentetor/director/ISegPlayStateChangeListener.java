/*
 * Callback that receives the int state passed to a provider's fireStateChange.
 */
package com.zentetor.director;

public interface ISegPlayStateChangeListener {
    public void segPlayStateChange(int state);
}
