/*
 * Mutable ITextItem storing an id, an index, times and two texts. Length is not stored; it is
 * derived as end time minus start time. Ordering compares ids as integers.
 */
package com.zentetor.text;

public class TextItem implements ITextItem
{
  private String id;
  private int index;
  private int startTime;
  private int endTime;
  private String baseText;
  private String targetText;

  /**
   * The mode argument is ignored, since only one base text is kept.
   */
  public String getBaseText(int mode)
  {
    return this.baseText;
  }

  public int getEndTime()
  {
    return this.endTime;
  }

  public String getId()
  {
    return this.id;
  }

  public int getIndex()
  {
    return this.index;
  }

  public int getLength()
  {
    return this.endTime - this.startTime;
  }

  public int getStartTime()
  {
    return this.startTime;
  }

  public String getTargetText(int mode)
  {
    return this.targetText;
  }

  public void setBaseText(String baseText, int mode)
  {
    this.baseText = baseText;
  }

  public void setEndTime(int endTime)
  {
   this.endTime = endTime;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * Moves the end time rather than storing the length, so call it after setStartTime: start 1000
   * followed by setLength(500) gives end 1500.
   */
  public void setLength(int length)
  {
    this.endTime = this.startTime + length;
  }

  public void setStartTime(int startTime)
  {
    this.startTime = startTime;
  }

  public void setTargetText(String targetText, int mode)
  {
    this.targetText = targetText;
  }

  public int compareTo(ITextItem item) {
    String otherId = item.getId();
    // Both ids must parse as decimal ints or NumberFormatException is thrown; numeric order puts
    // "9" before "10".
    Integer cid = Integer.valueOf(Integer.parseInt(this.id));
    Integer did = Integer.valueOf(Integer.parseInt(otherId));
    return cid.compareTo(did);
  }

  @Override
  public int compareTo(Object other) {
    return compareTo((ITextItem) other);
  }
}
