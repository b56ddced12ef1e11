package com.zentetor.player.ds;

import com.zentetor.player.IBasicAudio;
import com.zentetor.player.IPlayer;

/**
 * Holds a native pointer, but each call sends only playerNumber to the native side. playerNumber
 * stays -1 until a caller assigns it.
 */
public class DsBasicAudio implements IBasicAudio
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicAudio#getPlayer()
	 */
	/** IPlayer, which creates the basic audio */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* DsBasicAudio ptr */
	private long _dsBasicAudioPtr = 0x0;
	public long getDsBasicAudioPtr()
	{
		return _dsBasicAudioPtr;
	}
	
	/* player number of DsPlayer in the c++ library */
	public int playerNumber = -1;
	
	/* constructor for native jniId */
	public DsBasicAudio(long dsBasicAudioPtr)
	{
		_dsBasicAudioPtr = dsBasicAudioPtr;
	}
	
	private native int _getBalance(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicAudio#getBalance()
	 */
	@Override
	public int getBalance()
	{
		return _getBalance(playerNumber);
	}
	
	private native int _getVolume(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicAudio#getVolume()
	 */
	@Override
	public int getVolume()
	{
		return _getVolume(playerNumber);
	}
	
	private native int _putBalance(int playerNumber, long balance);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicAudio#putBalance(int)
	 */
	@Override
	public void putBalance(int balance)
	{
		// The int balance is widened to long, and the native status code is discarded.
		_putBalance(playerNumber, balance);
	}
	
	private native int _putVolume(int playerNumber, long volume);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicAudio#putVolume(int)
	 */
	@Override
	public void putVolume(int volume)
	{
		// The native status code is discarded.
		_putVolume(playerNumber, volume);
	}
}
