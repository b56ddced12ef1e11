package com.zentetor.player;

/**
 * Window geometry and flags are get/put property pairs; putWindowPosition takes four ints in one
 * call.
 */
public abstract interface IVideoWindow
{
  public abstract IPlayer getPlayer();
  
  public abstract boolean getFullScreenMode();
  
  public abstract void putFullScreenMode(boolean paramBoolean);
  
  public abstract int getLeft();

  public abstract void putLeft(int paramInt);

  public abstract int getTop();

  public abstract void putTop(int paramInt);

  public abstract int getWidth();

  public abstract void putWidth(int paramInt);

  public abstract int getHeight();

  public abstract void putHeight(int paramInt);
  
  public abstract void putWindowPosition(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract boolean getVisible();
  
  public abstract void putVisible(boolean paramBoolean);

  public abstract long getMessageDrain();

  public abstract void putMessageDrain(long paramLong);

  public abstract long getOwner();

  public abstract void putOwner(long paramLong);

  public abstract int getWindowStyle();

  public abstract void putWindowStyle(int paramInt);
}
