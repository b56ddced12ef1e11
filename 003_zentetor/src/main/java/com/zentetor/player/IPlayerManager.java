package com.zentetor.player;

/**
 * Players are created from several values, then found and destroyed by one string.
 */
public abstract interface IPlayerManager
{
  public abstract IPlayer createPlayer(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong);
  
  public abstract IPlayer getPlayer(String paramString);

  public abstract void destroyPlayer(String paramString);
}
