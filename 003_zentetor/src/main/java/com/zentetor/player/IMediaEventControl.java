package com.zentetor.player;

/**
 * Keeps media event listeners and sends events out to them.
 */
public abstract interface IMediaEventControl
{
  public abstract IPlayer getPlayer();

  public abstract void sendMediaEvent(MediaEvent paramMediaEvent);

  public abstract void addMediaEventListener(MediaEventListener paramMediaEventListener);

  public abstract void removeMediaEventListener(MediaEventListener paramMediaEventListener);
}
