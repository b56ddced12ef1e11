package com.zentetor.core;

/**
 * Lets listeners subscribe to and unsubscribe from run status changes.
 */
public interface IStateChangeProvider {
  /**
   * Adds run status listener.
   * @param listener Run status listener.
   */
  public void addStateChangeListener(IStateChangeListener listener);
  /**
   * Removes run status listener.
   * @param listener Run status listener.
   */
  public void removeStateChangeListener(IStateChangeListener listener);
}
