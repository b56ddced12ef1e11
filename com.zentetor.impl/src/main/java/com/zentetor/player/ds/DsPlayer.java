/*
 * Wraps one native DirectShow player that is identified by its slot number. createPlayer creates
 * the native player and then asks the native side for each interface pointer by that number. It
 * builds a Java wrapper only for each nonzero pointer and links the wrapper back to this player,
 * so every interface getter may return null. When a video window wrapper exists, it is attached to
 * the caller's window handle. playerNumber must be assigned before createPlayer is called, and
 * destroyPlayer drops the wrappers before the native player is torn down.
 */
package com.zentetor.player.ds;

import com.zentetor.player.IBasicAudio;
import com.zentetor.player.IBasicVideo;
import com.zentetor.player.IGraphBuilder;
import com.zentetor.player.IMediaControl;
import com.zentetor.player.IMediaEventControl;
import com.zentetor.player.IMediaSeeking;
import com.zentetor.player.IPlayer;
import com.zentetor.player.IPlayerManager;
import com.zentetor.player.IVideoWindow;

/**
 * Directshow播放器
 */
public class DsPlayer implements IPlayer{
	
	/**
	 * Single-bit window style flags that createPlayer ORs together: 0x40000000 | 0x04000000 |
	 * 0x02000000 gives 0x46000000.
	 */
	private int wsChild = 0x40000000;
	private int wsClipsiblings = 0x04000000;
	private int wsClipchildren = 0x02000000;
	
	public DsPlayerManager dsPlayerManager = null;	//播放器管理器
	private String playerId = null;	//播放器id
	/**
	 * Set only when _createPlayer returns a nonzero pointer, and exposed through getPlayerPtr.
	 */
	private long _dsPlayerPtr = 0;	//dsPlayer指针
	/**
	 * Slot index shared with the native side; every native call in this class is keyed by it, and
	 * -1 means no slot has been assigned yet.
	 */
	public int playerNumber = -1;	//播放器编号
	private long videoHandle;	//窗口句柄
	private long _dsGraphBuilderPtr = 0;	//dsGraphBuilder指针
	private long _dsMediaControlPtr = 0;	//dsMediaControl指针
	private long _dsMediaSeekingPtr = 0;		//dsMediaSeeking指针
	private long _dsBasicAudioPtr = 0;	//dsBasicAudio指针
	private long _dsBasicVideoPtr = 0;	//dsBasicVideo指针
	private long _dsVideoWindowPtr = 0;	//dsVideoWindow指针
	private long _dsMediaEventControlPtr = 0;	//dsMediaEventControl指针
	
	private DsGraphBuilder dsGraphBuilder = null;	//dsGraphBuilder实例
	private DsMediaControl dsMediaControl = null;	//dsMediaControl实例
	private DsMediaSeeking dsMediaSeeking = null;	//dsMediaSeeking实例
	private DsBasicAudio dsBasicAudio = null;	//dsBasicAudio实例
	private DsBasicVideo dsBasicVideo = null;	//dsBasicVideo实例
	private DsVideoWindow dsVideoWindow = null;	//dsVideoWindow实例
	private DsMediaEventControl dsMediaEventControl = null;	//dsMediaEventControl实例

	//创建播放器
	private native long _createPlayer(int playerNubmber, String protocol, String url, String options);
	//销毁播放器
	private native int _destroyPlayer(int playerNumber);
	//获取对应的dsGraphBuilder指针
	private native long _getDsGraphBuilderPtr(int playerNumber);
	//获取对应的dsMediaControl指针
	private native long _getDsMediaControlPtr(int playerNumber);
	//获取对应的dsMediaSeeking指针
	private native long _getDsMediaSeekingPtr(int playerNumber);
	//获取对应的dsBasicAudio指针
	private native long _getDsBasicAudioPtr(int playerNumber);
	//获取对应的dsBasicVideo指针
	private native long _getDsBasicVideoPtr(int playerNumber);
	//获取对应的dsVideoWindow指针
	private native long _getDsVideoWindowPtr(int playerNumber);
	//获取对应的dsMediaEventControl指针
	private native long _getDsMediaEventControlPtr(int playerNumber);
	
	/** 构造器 */
	public DsPlayer(String playerId){
		this.playerId = playerId;
	}
	
	/** 创建播放器 */
	public int createPlayer(String protocol, String url, String options, long videoWindowHandle){
		// 0 means success. It is set to -1 only when the native player pointer comes back as 0,
		// and then no interface pointers are fetched and no wrappers are built.
		int result = 0;
		videoHandle = videoWindowHandle;
		// Uses playerNumber exactly as the caller set it; the manager assigns it just before this
		// call.
		long ptr = _createPlayer(this.playerNumber, protocol, url, options);
		if(ptr != 0){
			this._dsPlayerPtr = ptr;
			this._dsGraphBuilderPtr = _getDsGraphBuilderPtr(this.playerNumber);
			this._dsMediaControlPtr = _getDsMediaControlPtr(this.playerNumber);
			this._dsMediaSeekingPtr = _getDsMediaSeekingPtr(this.playerNumber);
			this._dsBasicAudioPtr = _getDsBasicAudioPtr(this.playerNumber);
			this._dsBasicVideoPtr = _getDsBasicVideoPtr(this.playerNumber);
			this._dsVideoWindowPtr = _getDsVideoWindowPtr(this.playerNumber);
			this._dsMediaEventControlPtr = _getDsMediaEventControlPtr(this.playerNumber);
			
			// Each wrapper is built only for a nonzero pointer, so a missing interface leaves its
			// getter returning null instead of failing creation.
			if (this._dsGraphBuilderPtr != 0){
				this.dsGraphBuilder = new DsGraphBuilder(this._dsGraphBuilderPtr);
				this.dsGraphBuilder.player = this;
				this.dsGraphBuilder.playerNumber = this.playerNumber;
			}
			if (this._dsMediaControlPtr != 0){
				this.dsMediaControl = new DsMediaControl(this._dsMediaControlPtr);
				this.dsMediaControl.player = this;
				this.dsMediaControl.playerNumber = this.playerNumber;
			}
			if (this._dsMediaSeekingPtr != 0){
				this.dsMediaSeeking = new DsMediaSeeking(this._dsMediaSeekingPtr);
				this.dsMediaSeeking.player = this;
				this.dsMediaSeeking.playerNumber = this.playerNumber;
			}
			if (this._dsBasicAudioPtr != 0){
				this.dsBasicAudio = new DsBasicAudio(this._dsBasicAudioPtr);
				this.dsBasicAudio.player = this;
				this.dsBasicAudio.playerNumber = this.playerNumber;
			}
			if (this._dsBasicVideoPtr != 0){
				this.dsBasicVideo = new DsBasicVideo(this._dsBasicVideoPtr);
				this.dsBasicVideo.player = this;
				this.dsBasicVideo.playerNumber = this.playerNumber;
			}
			if (this._dsVideoWindowPtr != 0){
				this.dsVideoWindow = new DsVideoWindow(this._dsVideoWindowPtr);
				this.dsVideoWindow.player = this;
				this.dsVideoWindow.playerNumber = this.playerNumber;
			}
			
			// Unlike the other wrappers, the event control receives only the player link and no
			// playerNumber.
			if(this._dsMediaEventControlPtr != 0){
				this.dsMediaEventControl = new DsMediaEventControl(this._dsMediaEventControlPtr);
				this.dsMediaEventControl.player = this;
			}
			
			// Embeds the video in the caller's window. The combined style 0x46000000 is applied
			// first, then the same handle becomes both message drain and owner, and finally the
			// window is brought forward (true is sent to the native side as -1).
			if(this.dsVideoWindow != null){
				this.dsVideoWindow.putWindowStyle(wsChild | wsClipsiblings | wsClipchildren);
				this.dsVideoWindow.putMessageDrain(this.videoHandle);
				this.dsVideoWindow.putOwner(this.videoHandle);
				this.dsVideoWindow.setWindowForeground(true);
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/** 销毁播放器 */
	public int destroyPlayer(){
		// References are cleared before the native call, so the getters return null from here on
		// even if _destroyPlayer reports an error; its return code is passed through unchanged.
		this.dsGraphBuilder = null;
		this.dsMediaControl = null;
		this.dsMediaSeeking = null;
		this.dsBasicAudio = null;
		this.dsBasicVideo = null;
		this.dsVideoWindow = null;
		this.dsMediaEventControl = null;
		return _destroyPlayer(this.playerNumber);
	}
	
	@Override
	public IPlayerManager getPlayerManager() {
		return this.dsPlayerManager;
	}

	@Override
	public IBasicAudio getBasicAudio() {
		return this.dsBasicAudio;
	}

	@Override
	public IBasicVideo getBasicVideo() {
		return this.dsBasicVideo;
	}

	@Override
	public IGraphBuilder getGraphBuilder() {
		return this.dsGraphBuilder;
	}

	@Override
	public IMediaControl getMediaControl() {
		return this.dsMediaControl;
	}

	@Override
	public IMediaEventControl getMediaEventControl() {
		return this.dsMediaEventControl;
	}

	@Override
	public IMediaSeeking getMediaSeeking() {
		return this.dsMediaSeeking;
	}

	@Override
	public String getPlayerId() {
		return this.playerId;
	}

	/**
	 * Returns the native player pointer, or 0 if creation never succeeded.
	 */
	@Override
	public long getPlayerPtr() {
		return this._dsPlayerPtr;
	}

	@Override
	public IVideoWindow getVideoWindow() {
		return this.dsVideoWindow;
	}

	@Override
	public long getVideoWindowHandle() {
		return this.videoHandle;
	}

}
