package com.zentetor.core;

/**
 * Interface of position change listener.
 */
public interface IPosChangeListener {
  /**
   * Position changed.
   * @param pos Position
   */
  public void posChange(int pos);
}
