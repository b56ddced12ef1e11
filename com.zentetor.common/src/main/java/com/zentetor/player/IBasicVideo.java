/*
 * Video facet of an IPlayer: reports video width and height as ints and takes a destination
 * rectangle as left, top, width and height.
 */
package com.zentetor.player;

public abstract interface IBasicVideo
{
  public abstract IPlayer getPlayer();
  
  public abstract int getVideoWidth();
  
  public abstract int getVideoHeight();
  
  public abstract void setDestinationPosition(int left, int top, int width, int height);
}
