/*
 * Playback facet of an IPlayer: run, pause and stop commands plus an int state code.
 */
package com.zentetor.player;

public abstract interface IMediaControl
{
  public abstract IPlayer getPlayer();
  
  public abstract void run();
  
  public abstract void pause();
  
  public abstract void stop();
  
  public abstract int getState();
}
