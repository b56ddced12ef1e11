package com.zentetor.core;

/**
 * Words change provider.
 */
public interface IWordsChangeProvider {
  /**
   * Adds words change listener.
   * @param listener Words change listener.
   */
  public void addWordsChangeListener(IWordsChangeListener listener);
  /**
   * Removes words change listener.
   * @param listener Words change listener.
   */
  public void removeWordsChangeListener(IWordsChangeListener listener);
}
