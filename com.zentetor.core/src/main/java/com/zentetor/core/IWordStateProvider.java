package com.zentetor.core;

/**
 * Word state provider.
 */
public interface IWordStateProvider {
  /**
   * Adds word state listener.
   */
  public void addWordStateListener(IWordStateListener listener);
  /**
   * Removes word state listener.
   */
  public void removeWordStateListener(IWordStateListener listener);
}
