package com.zentetor.core.internal;

import com.zentetor.core.IRunModeLoopGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Third level of a run mode tree, under a sub group. Its kind is set from the first item.
 */
public class RunModeLoopGroup implements IRunModeLoopGroup {
  private int subGroup;
  private int loopGroup;
  private String kind;
  private List fragGroups = new ArrayList();
  /**
   * Constructor.
   */
  public RunModeLoopGroup(int subGroup, int loopGroup) {
    this.subGroup = subGroup;
    this.loopGroup = loopGroup;
  }
  /**
   * Gets loop group.
   * @return Loop group.
   */
  public int getLoopGroup() {
    return this.loopGroup;
  }

  /**
   * Gets sub group.
   * @return Sub group.
   */
  public int getSubGroup() {
    return this.subGroup;
  }
  /**
   * Gets kind.
   * @return Kind.
   */
  public String getKind() {
    return this.kind;
  }

  /**
   * Sets kind.
   * @param kind Kind.
   */
  public void setKind(String kind) {
    this.kind = kind;
  }

  /**
   * Gets frag groups.
   * @return Frag groups.
   */
  public List getFragGroups() {
    // Returns the live list, which RunMode.build appends to and prunes directly.
    return this.fragGroups;
  }
}
