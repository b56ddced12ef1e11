package com.zentetor.core.internal;

import com.zentetor.core.IPosChangeListener;
import com.zentetor.core.IPosChangeProvider;

import java.util.ArrayList;

/**
 * Position change provider.
 */
public class PosChangeProvider implements IPosChangeProvider {
  /**
   * Guarded by its own monitor. Each listener appears at most once.
   */
  private ArrayList listeners = new ArrayList();
  /**
   * Adds position change listener.
   * @param listener Position change listener.
   */
  public void addPosChangeListener(IPosChangeListener listener) {
    synchronized(this.listeners) {
      if (!this.listeners.contains(listener)) {
        this.listeners.add(listener);
      }
    }
  }
  /**
   * Removes position change listener.
   * @param listener Position change listener.
   */
  public void removePosChangeListener(IPosChangeListener listener) {
    synchronized(this.listeners) {
      this.listeners.remove(listener);
    }
  }
  /**
   * Fires position change.
   * @param pos Position.
   */
  public void firePosChange(int pos) {
    // Listeners run while the lock is held and the list is being iterated. Adding or removing a
    // listener from inside posChange throws ConcurrentModificationException.
    synchronized(this.listeners) {
      for (Object obj : this.listeners) {
        IPosChangeListener listener = (IPosChangeListener)obj;
        listener.posChange(pos);
      }
    }
  }
}
