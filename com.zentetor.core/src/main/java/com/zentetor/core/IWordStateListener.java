package com.zentetor.core;

/**
 * Word state listener.
 */
public interface IWordStateListener {
  /**
   * State changed.
   * @param word Word.
   * @param isKnownWord Is known word.
   */
  public void stateChanged(String word, boolean isKnownWord);
}
