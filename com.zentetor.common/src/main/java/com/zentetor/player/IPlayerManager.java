/*
 * Creates, looks up and destroys IPlayer instances by a string id; createPlayer also takes a
 * protocol, url, options and a window handle.
 */
package com.zentetor.player;

public abstract interface IPlayerManager
{
  public abstract IPlayer createPlayer(String playerId, String protocol, String url, String options, long videoWindowHandle);
  
  public abstract IPlayer getPlayer(String playerId);

  public abstract void destroyPlayer(String playerId);
}
