/*
 * Contract for a timed text entry: a string id, an int index, start and end times and a length as
 * ints, and base and target texts, each set and read with an int mode. It extends raw Comparable;
 * TextItem orders items by numeric id.
 */
package com.zentetor.text;

public abstract interface ITextItem extends Comparable
{
  public abstract void setId(String id);

  public abstract String getId();

  public abstract void setIndex(int index);

  public abstract int getIndex();

  public abstract void setStartTime(int startTime);

  public abstract int getStartTime();

  public abstract void setEndTime(int endTime);

  public abstract int getEndTime();

  public abstract void setLength(int length);

  public abstract int getLength();

  public abstract void setBaseText(String baseText, int mode);

  public abstract String getBaseText(int mode);

  public abstract void setTargetText(String targetText, int mode);

  public abstract String getTargetText(int mode);
}
