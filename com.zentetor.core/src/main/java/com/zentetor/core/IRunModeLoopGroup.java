package com.zentetor.core;

import java.util.List;

/**
 * RunModeLoopGroup interface.
 */
public interface IRunModeLoopGroup {
  /**
   * Gets loop group.
   * @return Loop group.
   */
  public int getLoopGroup();

  /**
   * Gets sub group.
   * @return Sub group.
   */
  public int getSubGroup();

  /**
   * Gets kind.
   * @return Kind.
   */
  public String getKind();

  /**
   * Gets frag groups.
   * @return Frag groups.
   */
  public List getFragGroups();

}
