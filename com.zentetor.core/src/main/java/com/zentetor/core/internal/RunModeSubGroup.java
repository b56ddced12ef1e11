package com.zentetor.core.internal;

import com.zentetor.core.IRunModeSubGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Second level of a run mode tree, holding loop groups in entity order.
 */
public class RunModeSubGroup implements IRunModeSubGroup {
  private int group;
  private int subGroup;
  private List loopGroups = new ArrayList();

  /**
   * Constructor.
   */
  public RunModeSubGroup(int group, int subGroup) {
    this.group = group;
    this.subGroup = subGroup;
  }
  /**
   * Gets sub group.
   * @return Sub group.
   */
  public int getSubGroup() {
    return subGroup;
  }
  /**
   * Gets group.
   * @return Group.
   */
  public int getGroup() {
    return group;
  }
  /**
   * Gets loop groups.
   * @return Loop groups.
   */
  public List getLoopGroups() {
    // Returns the live list, which RunMode.build fills and prunes.
    return this.loopGroups;
  }
}
