package com.zentetor.core.internal;

import com.zentetor.core.IRunModeFragGroup;
import com.zentetor.core.IRunModeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Innermost node of a run mode tree; holds the items in entity order.
 */
public class RunModeFragGroup implements IRunModeFragGroup {
  private int loopGroup = 0;
  private int fragGroup = 0;
  private List items = new ArrayList();
  /**
   * Constructor.
   */
  public RunModeFragGroup(int loopGroup, int fragGroup) {
    this.loopGroup = loopGroup;
    this.fragGroup = fragGroup;
  }
  /**
   * Gets frag group.
   * @return Frag group.
   */
  public int getFragGroup() {
    return this.fragGroup;
  }

  /**
   * Gets loop group.
   * @return Loop group.
   */
  public int getLoopGroup() {
    return this.loopGroup;
  }
  /**
   * Gets items of the frag group.
   * @return Frag group items.
   */
  public List getItems() {
    // Returns the live list, which RunMode.build fills and prunes directly.
    return this.items;
  }
  /**
   * Gets items of which the item id equals to the paramter.
   * @param itemId Item id.
   * @return Items.
   */
  public List getItems(String itemId) {
    // Matches ignoring case and returns a new list. A null itemId matches nothing.
    List list = new ArrayList();
    for (Object obj : this.items) {
      IRunModeItem item = (IRunModeItem)obj;
      String id = item.getItemId();
      if (id.equalsIgnoreCase(itemId)) {
        list.add(item);
      }
    }
    return list;
  }
}
