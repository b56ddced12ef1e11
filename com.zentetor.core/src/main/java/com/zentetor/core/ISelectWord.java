package com.zentetor.core;

/**
 * ISelectWord interface.
 */
public interface ISelectWord {
  /**
   * Gets select word.
   * @param word Word
   * @return Word.
   */
  public String getSelectWord(String word);
}
