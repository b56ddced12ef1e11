package com.zentetor.core;

  /**
   * TextItem change provider.
   */
  public interface ITextChangeProvider {
    /**
     * Adds text item change listener.
     * @param listener TextItem change listener.
     */
    public void addTextChangeListener(ITextChangeListener listener);
    /**
     * Removes text item change listener.
     * @param listener TextItem change listener.
     */
    public void removeTextChangeListener(ITextChangeListener listener);
  }
