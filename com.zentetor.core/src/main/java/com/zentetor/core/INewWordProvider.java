package com.zentetor.core;

import com.zentetor.analysis.INormalizer;
import com.zentetor.text.ITextItem;

/**
 * New word provider.
 */
public interface INewWordProvider extends IWordStateListener {
  /**
   * Sets token provider.
   * @param tokenizer Token provider.
   */
  public void setTokenProvider(ITokenProvider tokenizer);
  /**
   * Gets token provider.
   * @return Token provider.
   */
  public ITokenProvider getTokenProvider();
  /**
   * Sets normalizer.
   * @param normalizer Normalizer.
   */
  public void setNormalizer(INormalizer normalizer);
  /**
   * Gets normalizer.
   * @return Normalizer.
   */
  public INormalizer getNormalizer();
  /**
   * Gets next new word in the item.
   * @param item TextItem.
   * @return Next new word.
   */
  public String getNextNewWord(ITextItem item);
  /**
   * Resets new words.
   * @param item TextItem.
   */
  public void resetNewWord(ITextItem item);
  /**
   * Determines whether there any new word in the item.
   * @param item TextItem.
   * @return True if there new word; otherwise return false.
   */
  public boolean hasNewWord(ITextItem item);
  /**
   * Gets new words in the item.
   * @param item TextItem.
   * @return New words.
   */
  public String[] getNewWords(ITextItem item);
}
