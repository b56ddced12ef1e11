package com.zentetor.core;

/**
 * User word interface.
 */
public interface IUserWord {
  /**
   * Determines whether the parameter word is known word.
   * @param word Word.
   * @return True if the word is a known word, otherwise return false.
   */
  public boolean isKnownWord(String word);
  /**
   * Sets the word is known or not.
   * @param word Word.
   * @param isKnownWord Is known word.
   */
  public void setKnownWord(String word, boolean isKnownWord);
  /**
   * Gets word state provider.
   * @return Word state provider.
   */
  public IWordStateProvider getWordStateProvider();
}
