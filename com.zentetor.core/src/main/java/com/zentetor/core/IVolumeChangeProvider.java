package com.zentetor.core;

/**
 * Volume change provider.
 */
public interface IVolumeChangeProvider {
  /**
   * Adds volume change listener.
   * @param listener Volume change listener.
   */
  public void addVolumeChangeListener(IVolumeChangeListener listener);
  /**
   * Removes volume change listener.
   * @param listener Volume change listener.
   */
  public void removeVolumeChangeListener(IVolumeChangeListener listener);
}
