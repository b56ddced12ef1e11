/*
 * Forwards seeking calls to native code for the player identified by playerNumber, which starts at
 * -1 and is passed on every call. Positions are scaled by a factor of 10000 between the native
 * side and this interface. Getters divide the native value and setters multiply before the call.
 * The rate passes through unscaled. The int status returned by the native setters is dropped.
 */
package com.zentetor.player.ds;

import com.zentetor.player.IMediaSeeking;
import com.zentetor.player.IPlayer;

public class DsMediaSeeking implements IMediaSeeking
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#getPlayer()
	 */
	/** IPlayer, which creates the media seeking */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* DsMediaSeeking ptr */
	private long _dsMediaSeekingPtr = 0x0;
	public long getMediaSeekingPtr()
	{
		return _dsMediaSeekingPtr;
	}
	
	/* player number of DsPlayer in the c++ library */
	public int playerNumber = -1;
	
	/* constructor for native jniId */
	public DsMediaSeeking(long dsMediaSeekingPtr)
	{
		_dsMediaSeekingPtr = dsMediaSeekingPtr;
	}
	
	private native long _getCurrentPosition(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#getCurrentPosition()
	 */
	@Override
	public long getCurrentPosition()
	{
		// The division yields a double that the cast truncates, e.g. 25,009,999 becomes 2500. The
		// int cast also limits the result to int range before it widens back to long.
		return (int)(_getCurrentPosition(playerNumber) / 10000.0);
	}
	
	private native long _getDuration(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#getDuration()
	 */
	@Override
	public long getDuration()
	{
		return (int)(_getDuration(playerNumber) / 10000.0);
	}
	
	private native float _getRate(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#getRate()
	 */
	@Override
	public float getRate()
	{
		return _getRate(playerNumber);
	}
	
	private native long _getStopPosition(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#getStopPosition()
	 */
	@Override
	public long getStopPosition()
	{
		// Same scaling as getCurrentPosition, but the cast keeps the full long range.
		return (long)(_getStopPosition(playerNumber) / 10000.0);
	}
	
	private native int _setCurrentPosition(int playerNumber, long currentPos);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#setCurrentPosition(long)
	 */
	@Override
	public void setCurrentPosition(long currentPos)
	{
		// E.g. 2500 becomes 25,000,000. A value read with getCurrentPosition and set back here
		// loses any remainder below 10000 native units.
		_setCurrentPosition(playerNumber, currentPos * 10000);
	}
	
	private native int _setPositions(int playerNumber, long currentPos, long stopPos);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#setPositions(long, long)
	 */
	@Override
	public void setPositions(long currentPos, long stopPos)
	{
		// Both positions get the same factor, so their order relative to each other is unchanged.
		_setPositions(playerNumber, currentPos * 10000, stopPos * 10000);
	}
	
	private native int _setRate(int playerNumber, float rate);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#setRate(float)
	 */
	@Override
	public void setRate(float rate)
	{
		// The rate is not scaled in either direction.
		_setRate(playerNumber, rate);
	}
	
	private native int _setStopPosition(int playerNumber, long stopPos);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaSeeking#setStopPosition(long)
	 */
	@Override
	public void setStopPosition(long stopPos)
	{
		_setStopPosition(playerNumber, stopPos * 10000);
	}

}
