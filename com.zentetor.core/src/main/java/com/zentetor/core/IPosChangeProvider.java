package com.zentetor.core;

/**
 * Position change provider interface.
 */
public interface IPosChangeProvider {
  /**
   * Adds position change listener.
   * @param listener Position change listener.
   */
  public void addPosChangeListener(IPosChangeListener listener);
  /**
   * Removes position change listener.
   * @param listener Position change listener.
   */
  public void removePosChangeListener(IPosChangeListener listener);
}
