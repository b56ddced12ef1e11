/*
 * Seeking facet of an IPlayer: current position, stop position and duration are longs and the rate
 * is a float; setPositions sets the current and stop positions in one call.
 */
package com.zentetor.player;

public abstract interface IMediaSeeking
{
  public abstract IPlayer getPlayer();

  public abstract long getCurrentPosition();

  public abstract void setCurrentPosition(long currentPos);

  public abstract long getDuration();

  public abstract float getRate();

  public abstract void setRate(float rate);

  public abstract long getStopPosition();

  public abstract void setStopPosition(long stopPos);

  public abstract void setPositions(long currentPos, long stopPos);
}
