/*
 * Registration point for segment-play state listeners, implemented by SegPlayStateChangeProvider.
 */
package com.zentetor.director;

public interface ISegPlayStateChangeProvider {

    public void addStateChangeListener(ISegPlayStateChangeListener listener);
    public void removeStateChangeListener(ISegPlayStateChangeListener listener);
}
