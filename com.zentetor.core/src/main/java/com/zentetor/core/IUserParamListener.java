package com.zentetor.core;

/**
 * Interface of user param listener.
 */
public interface IUserParamListener {
  /**
   * Handles user param.
   * @param action Action.
   */
  public void handleUserParamListener(String action);
}
