package com.zentetor.core;

import java.util.List;

/**
 * RunModeSubGroup interface.
 */
public interface IRunModeSubGroup {
  /**
   * Gets sub group.
   * @return Sub group.
   */
  public int getSubGroup();

  /**
   * Gets group.
   * @return Group.
   */
  public int getGroup();

  /**
   * Gets loop groups.
   * @return Loop groups.
   */
  public List getLoopGroups();
}
