package com.zentetor.core;

import com.zentetor.text.ITextItem;

/**
 * Token provider.
 */
public interface ITokenProvider {
  /**
   * Gets tokens from the item.
   * @param item TextItem.
   * @return Tokens.
   */
  public String[] getTokens(ITextItem item);
}
