/*
 * Facet whose only member is getPlayer, a link back to its owning IPlayer.
 */
package com.zentetor.player;

public abstract interface IGraphBuilder
{
  public abstract IPlayer getPlayer();
}
