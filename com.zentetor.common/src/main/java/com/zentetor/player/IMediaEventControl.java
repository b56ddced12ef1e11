/*
 * Event facet of an IPlayer: sendMediaEvent takes a MediaEvent, and MediaEventListener instances
 * are registered and removed here.
 */
package com.zentetor.player;

public abstract interface IMediaEventControl
{
  public abstract IPlayer getPlayer();

  public abstract void sendMediaEvent(MediaEvent mediaEvent);

  public abstract void addMediaEventListener(MediaEventListener mediaEventListener);

  public abstract void removeMediaEventListener(MediaEventListener mediaEventListener);
}
