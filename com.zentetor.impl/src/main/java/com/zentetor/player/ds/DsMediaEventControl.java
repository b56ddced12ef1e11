/*
 * Sends media events to registered listeners and keeps the native pointer it was constructed with.
 * Adding, removing and dispatching all lock the listener list itself. Registration from another
 * thread therefore waits while a dispatch is running. Events reach listeners on the caller's
 * thread, in the order the listeners were registered.
 */
package com.zentetor.player.ds;

import com.zentetor.player.IMediaEventControl;
import com.zentetor.player.IPlayer;
import com.zentetor.player.MediaEvent;
import com.zentetor.player.MediaEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class DsMediaEventControl implements IMediaEventControl
{
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaEventControl#getPlayer()
	 */
	/** IPlayer, which creates the media event control */
	public IPlayer player = null;
	public IPlayer getPlayer()
	{
		return player;
	}
	
	/* internal data members */
	/* DsMediaEventControl ptr */
	private long _dsMediaEventControlPtr = 0x0;
	public long getMediaEventControlPrt()
	{	
		return _dsMediaEventControlPtr;
	}
	
	/* constructor for native jniId */
	public DsMediaEventControl(long dsMediaEventControlPtr)
	{
		_dsMediaEventControlPtr = dsMediaEventControlPtr;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaEventControl#addMediaEventListener(com.zentetor.player.MediaEventListener)
	 */
	@Override
	public void addMediaEventListener(MediaEventListener mediaEventListener)
	{
		// A listener that is already present, judged by equals, is not added twice, so it receives
		// each event only once.
		synchronized(mediaEventListenerList)
		{
			if(!mediaEventListenerList.contains(mediaEventListener))
			{
				mediaEventListenerList.add(mediaEventListener);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaEventControl#removeMediaEventListener(com.zentetor.player.MediaEventListener)
	 */
	@Override
	public void removeMediaEventListener(MediaEventListener mediaEventListener)
	{
		synchronized(mediaEventListenerList)
		{
			mediaEventListenerList.remove(mediaEventListener);
		}
	}
	
	/**
	 * Registration order is dispatch order, and this list object is the lock shared by the add,
	 * remove and send methods.
	 */
	private ArrayList<MediaEventListener> mediaEventListenerList = new ArrayList<MediaEventListener>();
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.player.IMediaEventControl#sendMediaEvent(com.zentetor.player.MediaEvent)
	 */
	@Override
	public void sendMediaEvent(MediaEvent mediaEvent)
	{
		synchronized(mediaEventListenerList)
		{
			// Listeners must not add or remove listeners from handleMediaEvent, because the list
			// is iterated directly. An exception thrown by one listener stops delivery to the rest
			// and propagates to the caller.
			for (Iterator<MediaEventListener> iterator = mediaEventListenerList.iterator(); iterator.hasNext();)
			{
				MediaEventListener mediaEventListener = iterator.next();
				mediaEventListener.handleMediaEvent(mediaEvent);
			}
		}
	}
}
