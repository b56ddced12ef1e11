/*
 * Declares the window facet that an IPlayer hands out, with getPlayer leading back to that player;
 * owner and message drain are handle values typed as long, while style is a plain int.
 */
package com.zentetor.player;

/**
 * Window geometry and flags are get/put property pairs; putWindowPosition takes four ints in one
 * call.
 */
public abstract interface IVideoWindow
{
  public abstract IPlayer getPlayer();
  
  public abstract boolean getFullScreenMode();
  
  public abstract void putFullScreenMode(boolean fullScreenMode);
  
  public abstract int getLeft();

  public abstract void putLeft(int left);

  public abstract int getTop();

  public abstract void putTop(int top);

  public abstract int getWidth();

  public abstract void putWidth(int width);

  public abstract int getHeight();

  public abstract void putHeight(int height);
  
  /**
   * Sets left, top, width and height together, in that parameter order, so callers can avoid four
   * separate put calls.
   */
  public abstract void putWindowPosition(int left, int top, int width, int height);
  
  public abstract boolean getVisible();
  
  public abstract void putVisible(boolean visible);

  public abstract long getMessageDrain();

  public abstract void putMessageDrain(long handle);

  public abstract long getOwner();

  public abstract void putOwner(long handle);

  public abstract int getWindowStyle();

  public abstract void putWindowStyle(int style);
}
