package com.zentetor.core;

import java.util.List;

/**
 * RunMode interface.
 */
public interface IRunMode {
  /**
   * Category play.
   */
  public static final int CATEGORY_PLAY = 1;
  /**
   * Category read.
   */
  public static final int CATEGORY_READ = 2;
  /**
   * Category recite.
   */
  public static final int CATEGORY_RECITE = 4;

  /**
   * Kind full.
   */
  public static final int KIND_FULL = 1;
  /**
   * Kind usual.
   */
  public static final int KIND_USUAL = 2;

  /**
   * Gets id.
   */
  public int getModeId();
  /**
   * Gets category.
   */
  public int getCategory();
  /**
   * Gets kind.
   */
  public int getKind();
  /**
   * Gets name.
   */
  public String getName();
  /**
   * Gets run mode groups.
   */
  public List getRunModeGroups();
}
