/*
 * Declares a cursor over a sequence that steps forward or back by index and can jump to a set
 * index.
 */
package com.zentetor.core;

public interface Positioner {

  public boolean hasNext();

  public int nextIndex();

  public Object next();

  public boolean hasPrevious();

  public int previousIndex();

  public Object previous();

  public int currentIndex();

  public Object current();

  public void setCurrent(int index);
}
