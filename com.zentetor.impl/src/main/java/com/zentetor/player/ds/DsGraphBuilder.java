package com.zentetor.player.ds;

import com.zentetor.player.IGraphBuilder;
import com.zentetor.player.IPlayer;

/**
 * Only stores the pointer and player number. No native calls are made here.
 */
public class DsGraphBuilder implements IGraphBuilder
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IGraphBuilder#getPlayer()
	 */
	/** IPlayer, which creates the graph builder */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* DsGraphBuilder ptr */
	private long _dsGraphBuilderPtr = 0x0;
	public long getGraphBuilderPtr()
	{
		return _dsGraphBuilderPtr;
	}
	
	/* player number of DsPlayer in the c++ library */
	public int playerNumber = -1;
	
	/* constructor for native jniId */
	public DsGraphBuilder(long dsGraphBuilderPtr)
	{
		_dsGraphBuilderPtr = dsGraphBuilderPtr;
	}
}
