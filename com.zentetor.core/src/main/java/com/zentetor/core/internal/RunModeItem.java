package com.zentetor.core.internal;

import com.zentetor.core.IRunModeItem;
import com.zentetor.entity.RunModeItemEntity;

/**
 * Reads every value through from the entity on each call, so changes to the entity show here.
 */
public class RunModeItem implements IRunModeItem {
  private RunModeItemEntity entity;

  /**
   * Constructor.
   */
  public RunModeItem(RunModeItemEntity entity) {
    this.entity = entity;
  }
  /**
   * Gets type.
   * @return Type.
   */
  public String getType() {
    return entity.getGroupType();
  }

  /**
   * Gets kind.
   * @return Kind.
   */
  public String getKind() {
    return entity.getKind();
  }

  /**
   * Gets item id.
   * @return Item id.
   */
  public String getItemId() {
    return entity.getItemId();
  }

  /**
   * Not part of IRunModeItem. RunMode.build keeps only items whose flags equal 1.
   */
  public int getFlags() {
    return entity.getFlags();
  }

  /**
   * Gets rate.
   * @return Rate.
   */
  public int getRate() {
    return entity.getRate();
  }
  /**
   * Gets count.
   * @return Count.
   */
  public int getCount() {
    return entity.getCount();
  }
  /**
   * Gets silence.
   * @return Silence.
   */
  public int getSilence() {
    return entity.getSilence();
  }
}
