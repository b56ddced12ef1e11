/*
 * Tracks at most five DsPlayer instances in static state that every manager instance shares: a
 * slot array of player numbers, a map from player id to player, and a map from native
 * event-control pointer to its wrapper. createPlayer reserves a slot and registers the player in
 * both maps, and destroyPlayer undoes each step. transferMediaEvent routes native event codes to
 * the matching event control through the pointer map.
 */
package com.zentetor.player.ds;

import com.zentetor.player.IMediaEventControl;
import com.zentetor.player.IPlayer;
import com.zentetor.player.IPlayerManager;
import com.zentetor.player.MediaEvent;
import com.zentetor.utils.ResourceUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DsPlayer管理器类
 * <p>
 * <li>	管理dsPlayer的创建与销毁
 * <li>	加载 DsPlayer.dll动态库
 */
public class DsPlayerManager implements IPlayerManager {
	
	//播放器编号数组
	//若编号索引处值为1，则该编号播放器已创建，若为0则未创建
	private static int[] playerNumberArray = new int[5];
	/**
	 * Must equal the length of playerNumberArray, because getIdlePlayerNumber scans indexes 0 to
	 * maxPlayers-1.
	 */
	private static final int maxPlayers = 5;	//最大播放器数量
	//播放器的map集合
	//key为播放器id，value为IPlayer接口对象
	private static Map<String,IPlayer> playersMap = Collections.synchronizedMap(new HashMap<String , IPlayer>());
	private static Map<Long, IMediaEventControl> mediaEventControlPtrsMap = Collections.synchronizedMap(new HashMap<Long, IMediaEventControl>());
	
	//加载动态库DsPlayer.dll
	static{
		String mylib = ResourceUtils.getBaseDir()+File.separator+"dlls"+File.separator+"DsPlayer.dll";
		// System.load needs an absolute path; if the file cannot be loaded it throws
		// UnsatisfiedLinkError and class initialisation fails.
		System.load(mylib);
	}
	
	//初始化
	private native static int _init();
	//释放资源
	private native static int _dispose();
	
	//查询空闲的播放器编号
	private synchronized int getIdlePlayerNumber(){
		// Claims the lowest free slot and marks it taken in one step: with slots [1,1,0,0,0] it
		// returns 2 and the array becomes [1,1,1,0,0]. With no free slot it returns -1.
		int playerNumber = -1;
		for(int i=0; i<maxPlayers; i++){
			if(playerNumberArray[i] == 0){
				playerNumberArray[i] = 1;
				playerNumber = i;
				break;
			}
		}
		return playerNumber;
	}
	
	/** 初始化DsPlayerManager */
	public static void init(){
		_init();
	}
	
	/** 释放DsPlayerManager资源 */
	public static void dispose(){
		_dispose();
	}
	
	/** 传递MediaEvent事件 */
	public static int transferMediaEvent(long mediaEventControlPtr, int eventCode){
		int result = 0;
		try{
			String eventName;
			// Code 0 becomes EVENT_COMPLETE and code 1 becomes EVENT_PAUSED; any other code
			// returns -1 before the map lookup.
			switch(eventCode){
				case 0:
					eventName = "EVENT_COMPLETE";
					break;
				case 1:
					eventName = "EVENT_PAUSED";
					break;
				default:
					return -1;
			}
			// Any exception thrown during the lookup or the dispatch is caught, and the method
			// still returns 0.
			IMediaEventControl mediaEventControl = mediaEventControlPtrsMap.get(mediaEventControlPtr);
			MediaEvent mediaEvent = new MediaEvent(mediaEventControl, eventCode, eventName);
			mediaEventControl.sendMediaEvent(mediaEvent);
		}catch(Exception e){
			
		}
		return result;
	}
	
	/** 创建播放器 */
	public synchronized IPlayer createPlayer(String playerId,
            String protocol, String url, String options, long videoWindowHandle){
		IPlayer player = null;
		//判断播放数是否超过最大数
		if(playersMap.size() >= maxPlayers){
			return null; 
		}
		
		//查找该id对应的播放器对象
		player = this.getPlayer(playerId);
		if(player != null){
			return null;
		}
		
		//创建DsPlayer对象
		player = new DsPlayer(playerId);
		int number = getIdlePlayerNumber();		//获取空闲的播放器编号
		((DsPlayer) player).playerNumber = number;
		int ret = ((DsPlayer) player).createPlayer(protocol, url, options, videoWindowHandle);
		//创建成功
		if(ret == 0){
			IMediaEventControl mediaEventControl = player.getMediaEventControl();
			playersMap.put(playerId, player);
			if(mediaEventControl != null){
				mediaEventControlPtrsMap.put(((DsMediaEventControl) mediaEventControl).getMediaEventControlPrt(), mediaEventControl);
			}
			((DsPlayer) player).dsPlayerManager = this;
		}else{ //创建失败
			// Frees the reserved slot so that a failed creation does not use up one of the five
			// numbers.
			playerNumberArray[number] = 0;
			player = null;
		}
		return player;
	}
	
	/** 获取播放器对象 */
	public synchronized IPlayer getPlayer(String playerId){
		return playersMap.get(playerId);
	}
	
	/** 销毁播放器 */
	public synchronized void destroyPlayer(String playerId){
		IPlayer player = getPlayer(playerId);
		if(player != null){
			int number = ((DsPlayer) player).playerNumber;
			IMediaEventControl mediaEventControl = player.getMediaEventControl();
			// Both maps are cleared before the native destroy, and the slot is released last,
			// after _destroyPlayer has run.
			playersMap.remove(playerId);
			if(mediaEventControl != null){
				mediaEventControlPtrsMap.remove(((DsMediaEventControl) mediaEventControl).getMediaEventControlPrt());
			}
			((DsPlayer) player).destroyPlayer();
			player = null;
			playerNumberArray[number] = 0;
		}
	}
	
}
