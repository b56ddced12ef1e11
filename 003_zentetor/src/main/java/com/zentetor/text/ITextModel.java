package com.zentetor.text;

/**
 * The time searches need items held in ascending start time.
 */
public abstract interface ITextModel
{
  public abstract void setMode(int paramInt);

  public abstract int getMode();

  public abstract void add(ITextItem paramITextItem);

  public abstract void add(ITextItem paramITextItem, int paramInt);

  public abstract void remove(int paramInt);

  public abstract void set(int paramInt, ITextItem paramITextItem);

  public abstract ITextItem get(int paramInt);

  public abstract int indexOf(ITextItem paramITextItem);

  public abstract int binarySearchByTime(int paramInt);

  public abstract int binarySearchById(String paramString);

  public abstract ITextItem search(int paramInt);
  
  public abstract ITextItem searchNext(int paramInt);

  public abstract int size();
}
