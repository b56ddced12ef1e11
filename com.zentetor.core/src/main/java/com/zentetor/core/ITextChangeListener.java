package com.zentetor.core;

import com.zentetor.text.ITextItem;

  /**
   * TextItem change listener.
   */
  public interface ITextChangeListener {
    /**
     * Text item has changed.
     * @param item TextItem.
     * @param act Action.
     * @param pos Position.
     */
    public void itemChange(ITextItem item, int act, int pos);
  }
