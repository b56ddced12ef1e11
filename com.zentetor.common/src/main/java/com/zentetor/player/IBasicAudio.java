/*
 * Audio facet of an IPlayer: an int balance and an int volume, each read with get and written with
 * put, plus getPlayer back to the owner.
 */
package com.zentetor.player;

public abstract interface IBasicAudio
{
  public abstract IPlayer getPlayer();

  public abstract int getBalance();
  
  public abstract void putBalance(int balance);
  
  public abstract int getVolume();
  
  public abstract void putVolume(int volume);
}
