/*
 * Keeps a listener list guarded by its own monitor. Adding ignores duplicates, and fireModelChange
 * calls each listener in the order added while holding that lock.
 */
package com.zentetor.text;

import java.util.ArrayList;

public class TextModelChangeProvider implements ITextModelChangeProvider
{
  private ArrayList listeners = new ArrayList();

  public void addTextModelChangeListener(ITextModelChangeListener listener) {
    synchronized (this.listeners) {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
    }
  }

  public void removeTextModelChangeListener(ITextModelChangeListener listener) {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  public void fireModelChange(ITextModel model, int modelState) {
    synchronized (this.listeners) {
      // A listener that adds or removes a listener during this call triggers
      // ConcurrentModificationException from the iterator.
      for (ITextModelChangeListener listener : (ArrayList<ITextModelChangeListener>) this.listeners)
        listener.textModelChange(model, modelState);
    }
  }
}
