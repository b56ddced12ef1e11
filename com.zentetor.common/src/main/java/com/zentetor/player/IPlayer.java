/*
 * Hub for one player: the audio, video, graph builder, media control, event control and seeking
 * facets it returns each lead back here through getPlayer, and getPlayerManager leads to the
 * manager that creates players by id.
 */
package com.zentetor.player;

public abstract interface IPlayer {
  public abstract IPlayerManager getPlayerManager();

  public abstract IBasicAudio getBasicAudio();

  public abstract IBasicVideo getBasicVideo();

  public abstract IGraphBuilder getGraphBuilder();

  public abstract IMediaControl getMediaControl();

  public abstract IMediaEventControl getMediaEventControl();

  public abstract IMediaSeeking getMediaSeeking();

  public abstract String getPlayerId();

  public abstract long getPlayerPtr();

  public abstract IVideoWindow getVideoWindow();

  public abstract long getVideoWindowHandle();
}
