package com.zentetor.core;

import java.util.List;

/**
 * RunModeFragGroup interface.
 */
public interface IRunModeFragGroup {
  /**
   * Gets frag group.
   * @return Frag group.
   */
  public int getFragGroup();

  /**
   * Gets loop group.
   * @return Loop group.
   */
  public int getLoopGroup();

  /**
   * Gets items of the frag group.
   * @return Frag group items.
   */
  public List getItems();

  /**
   * Gets items of which the item id equals to the paramter.
   * @param itemId Item id.
   * @return Items.
   */
  public List getItems(String itemId);
}
