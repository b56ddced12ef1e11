package com.zentetor.core;

import java.util.List;

/**
 * RunModeGroup interface.
 */
public interface IRunModeGroup {
  /**
   * Gets group.
   * @return Group.
   */
  public int getGroup();

  /**
   * Gets run mode.
   * @return Run mode.
   */
  public int getRunModeId();


  /**
   * Gets group type.
   * @return Group type.
   */
  public String getType();

  /**
   * Gets sub groups.
   * @return Sub groups.
   */
  public List getSubGroups();
}
