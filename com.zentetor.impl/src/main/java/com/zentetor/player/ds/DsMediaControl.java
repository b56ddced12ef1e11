package com.zentetor.player.ds;

import com.zentetor.player.IMediaControl;
import com.zentetor.player.IPlayer;

/**
 * Each call sends only playerNumber, which stays -1 until a caller assigns it. The status codes of
 * pause, run and stop are discarded.
 */
public class DsMediaControl implements IMediaControl
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaControl#getPlayer()
	 */
	/** IPlayer, which creates the media control */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* DsMediaControl ptr */
	private long _dsMediaControlPtr = 0x0;
	public long getDsMediaControlPtr()
	{
		return _dsMediaControlPtr;
	}
	
	/* player number of DsPlayer in the c++ library */
	public int playerNumber = -1;
	
	/* constructor for native jniId */
	public DsMediaControl(long dsMediaControlPtr)
	{
		_dsMediaControlPtr = dsMediaControlPtr;
	}
	
	private native int _getState(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaControl#getState()
	 */
	@Override
	public int getState()
	{
		return _getState(playerNumber);
	}
	
	private native int _pause(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaControl#pause()
	 */
	@Override
	public void pause()
	{
		_pause(playerNumber);
	}
	
	private native int _run(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaControl#run()
	 */
	@Override
	public void run()
	{
		_run(playerNumber);
	}
	
	private native int _stop(int playerNumber);
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaControl#stop()
	 */
	@Override
	public void stop()
	{
		_stop(playerNumber);
	}
}
