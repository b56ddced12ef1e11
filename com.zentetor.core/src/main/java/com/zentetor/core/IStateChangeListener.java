package com.zentetor.core;

/**
 * Run status change listener.
 */
public interface IStateChangeListener {
  /**
   * State changed.
   * @param state Run status.
   */
  public void stateChange(int state);
}
