package com.zentetor.core.internal;

import com.zentetor.core.IRunModeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Top node of a run mode tree. Its type is set from the first item of the group.
 */
public class RunModeGroup implements IRunModeGroup {
  private int runModeId = 0;
  private int group = 0;
  private String type = null;
  private List subGroups = new ArrayList();
  /**
   * Constructor.
   */
  public RunModeGroup(int runModeId, int group) {
    this.runModeId = runModeId;
    this.group = group;
  }
  /**
   * Gets group.
   * @return Group.
   */
  public int getGroup() {
    return group;
  }
  /**
   * Gets run mode.
   * @return Run mode.
   */
  public int getRunModeId() {
    return this.runModeId;
  }


  /**
   * Gets group type.
   * @return Group type.
   */
  public String getType() {
    return this.type;
  }

  /**
   * Sets group type.
   * @param type Group type.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Gets sub groups.
   * @return Sub groups.
   */
  public List getSubGroups() {
    // Returns the live list, which RunMode.build appends to and prunes directly.
    return this.subGroups;
  }
}
