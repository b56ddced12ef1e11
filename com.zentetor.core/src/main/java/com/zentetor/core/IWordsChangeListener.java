package com.zentetor.core;

/**
 * Words change listener.
 */
public interface IWordsChangeListener {
  /**
   * Words change.
   * @param oldWords Old words.
   * @param newWords New words.
   * @param position Position.
   */
  public void wordsChange(String[] oldWords, String[] newWords, int position);
}
