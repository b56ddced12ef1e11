package com.zentetor.text;

/**
 * Raw Comparable, so compareTo takes Object; TextItem orders by numeric id.
 */
public abstract interface ITextItem extends Comparable
{
  public abstract void setId(String paramString);

  public abstract String getId();

  public abstract void setIndex(int paramInt);

  public abstract int getIndex();

  public abstract void setStartTime(int paramInt);

  public abstract int getStartTime();

  public abstract void setEndTime(int paramInt);

  public abstract int getEndTime();

  /**
   * Length ties start and end time together; TextItem derives it as end minus start.
   */
  public abstract void setLength(int paramInt);

  public abstract int getLength();

  public abstract void setBaseText(String paramString, int paramInt);

  public abstract String getBaseText(int paramInt);

  public abstract void setTargetText(String paramString, int paramInt);

  public abstract String getTargetText(int paramInt);
}
