package com.zentetor.player.ds;

import com.zentetor.player.IBasicVideo;
import com.zentetor.player.IPlayer;

/**
 * Holds a native pointer, but each call sends only playerNumber. playerNumber stays -1 until a
 * caller assigns it.
 */
public class DsBasicVideo implements IBasicVideo
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicVideo#getPlayer()
	 */
	/** IPlayer, which creates the basic video */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* DsBasicVideo ptr */
	private long _dsBasicVideoPtr = 0x0;
	public long getDsBasicVideoPtr()
	{
		return _dsBasicVideoPtr;
	}
	
	/* player number of DsPlayer in the c++ library */
	public int playerNumber = -1;
	
	/* constructor for native jniId */
	public DsBasicVideo(long dsBasicVideoPtr)
	{
		_dsBasicVideoPtr = dsBasicVideoPtr;
	}
	
	private native int _getVideoHeight(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicVideo#getVideoHeight()
	 */
	@Override
	public int getVideoHeight()
	{
		return _getVideoHeight(playerNumber);
	}
	
	private native int _getVideoWidth(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicVideo#getVideoWidth()
	 */
	@Override
	public int getVideoWidth()
	{
		return _getVideoWidth(playerNumber);
	}
	
	private native int _setDestinationPosition(int playerNumber, int left, int top, int width, int height);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IBasicVideo#setDestinationPosition(int, int, int, int)
	 */
	@Override
	public void setDestinationPosition(int left, int top, int width, int height)
	{
		// The native status code is discarded, so callers get no failure signal.
		_setDestinationPosition(playerNumber, left, top, width, height);
	}
}
