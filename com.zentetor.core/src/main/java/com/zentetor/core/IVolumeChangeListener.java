package com.zentetor.core;

/**
 * Volume change listener.
 */
public interface IVolumeChangeListener {
  /**
   * Volume changed.
   * @param volume Volume.
   */
  public void volumeChange(int volume);
}
