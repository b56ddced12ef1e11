/*
 * Callback with one method, handleMediaEvent, which receives a MediaEvent.
 */
package com.zentetor.player;

public abstract interface MediaEventListener
{
      public abstract void handleMediaEvent(MediaEvent event);
}
