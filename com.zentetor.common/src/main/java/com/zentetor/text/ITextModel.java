/*
 * Declares an indexed, mode-tagged list of text items that is edited by position and looked up by
 * id or by time, where the time lookups map a time to the item or index whose span covers it.
 */
package com.zentetor.text;

/**
 * The time searches need items held in ascending start time.
 */
public abstract interface ITextModel
{
  public abstract void setMode(int mode);

  public abstract int getMode();

  public abstract void add(ITextItem item);

  public abstract void add(ITextItem item, int index);

  public abstract void remove(int index);

  public abstract void set(int index, ITextItem item);

  public abstract ITextItem get(int index);

  public abstract int indexOf(ITextItem item);

  public abstract int binarySearchByTime(int time);

  public abstract int binarySearchById(String id);

  public abstract ITextItem search(int time);
  
  public abstract ITextItem searchNext(int time);

  public abstract int size();
}
