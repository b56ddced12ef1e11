package com.zentetor.core;

/**
 * RunModeItem interface.
 */
public interface IRunModeItem {
  /**
   * Gets type.
   * @return Type.
   */
  public String getType();

  /**
   * Gets kind.
   * @return Kind.
   */
  public String getKind();


  /**
   * Gets item id.
   * @return Item id.
   */
  public String getItemId();

  /**
   * Gets the rate.
   * @return Rate.
   */
  public int getRate();

  /**
   * Gets the count.
   * @return Count.
   */
  public int getCount();

  /**
   * Gets the silence.
   * @return Silence.
   */
  public int getSilence();

}
