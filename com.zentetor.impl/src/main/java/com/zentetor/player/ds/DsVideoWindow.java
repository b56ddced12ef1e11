/*
 * Exposes the video window properties of one native player as Java getters and setters. Every
 * native call is keyed by playerNumber, which the owning DsPlayer sets after construction. The
 * pointer passed to the constructor is only stored and returned by getDsVideoWindowPtr. Integer
 * flags from the native side become booleans by comparing them with 1, and the setters discard the
 * native return codes.
 */
package com.zentetor.player.ds;

import com.zentetor.player.IPlayer;
import com.zentetor.player.IVideoWindow;

/**
 * 实现IVideoWindow接口，用于设置视频窗口属性
 */
public class DsVideoWindow implements IVideoWindow {
	
	public IPlayer player = null;
	private long _dsVideoWindowPtr = 0;
	/**
	 * Starts at -1 and must be assigned before any getter or setter is used, since each one passes
	 * it straight to the native side.
	 */
	public int playerNumber = -1;
	
	//获取全屏模式
	private native int _getFullScreenMode(int playerNumber);
	//获取窗口高度
	private native int _getHeight(int playerNumber);
	//获取窗口左偏移量
	private native int _getLeft(int playerNumber);
	//获取窗口句柄
	private native long _getMessageDrain(int playerNumber);
	//获取窗口所有者句柄
	private native long _getOwner(int playerNumber);
	//获取窗口顶部y坐标
	private native int _getTop(int playerNumber);
	//获取窗口可见性
	private native int _getVisible(int playerNumber);
	//获取窗口的宽度
	private native int _getWidth(int playerNumber);
	//获取窗口的风格属性
	private native int _getWindowStyle(int playerNumber);
	//设置全屏模式
	private native int _putFullScreenMode(int playerNumber, boolean fullScreenMode);
	//设置窗口高度
	private native int _putHeight(int playerNumber, int height);
	//设置窗口左偏移量
	private native int _putLeft(int playerNumber, int left);
	//设置窗口句柄
	private native int _putMessageDrain(int playerNumber, long windowHandle);
	//设置窗口所有者句柄
	private native int _putOwner(int playerNumber, long windowHandle);
	//设置窗口顶部y坐标
	private native int _putTop(int playerNumber, int top);
	//设置窗口可见性
	private native int _putVisible(int playerNumber,boolean visible);
	//设置窗口宽度
	private native int _putWidth(int playerNumber, int width);
	//设置窗口位置
	private native int _putWindowPosition(int playerNumber, int left,int top,int width,int height);
	//设置窗口风格
	private native int _putWindowStyle(int playerNumber, int windowStyle);
	//设置窗口置顶
	private native int _setWindowForeground(int playerNumber, int input);
	
	public long getDsVideoWindowPtr(){
		return this._dsVideoWindowPtr;
	}
	/** 构造器 */
	public DsVideoWindow(long dsVideoWindowPtr){
		this._dsVideoWindowPtr = dsVideoWindowPtr;
	}

	@Override
	public boolean getFullScreenMode() {
		boolean result = false;
		// Only a native result of exactly 1 gives true; 0, -1 or any other value gives false.
		int mode = _getFullScreenMode(playerNumber);
		if(mode==1){
			result = true;
		}
		return result;
	}

	@Override
	public int getHeight() {
		return _getHeight(playerNumber);
	}

	@Override
	public int getLeft() {
		return _getLeft(playerNumber);
	}

	@Override
	public long getMessageDrain() {
		return _getMessageDrain(playerNumber);
	}

	@Override
	public long getOwner() {
		return _getOwner(playerNumber);
	}

	@Override
	public int getTop() {
		return _getTop(playerNumber);
	}

	@Override
	public boolean getVisible() {
		boolean visible = false;
		// Same rule as getFullScreenMode: only 1 counts as visible.
		int result = _getVisible(playerNumber);
		if(result==1){
			visible = true;
		}
		return visible;
	}

	@Override
	public int getWidth() {
		return _getWidth(playerNumber);
	}

	@Override
	public int getWindowStyle() {
		return _getWindowStyle(playerNumber);
	}

	@Override
	public void putFullScreenMode(boolean fullScreenMode) {
		// Like the other put methods, this drops the native return code and returns nothing to the
		// caller.
		_putFullScreenMode(playerNumber,fullScreenMode);
	}

	@Override
	public void putHeight(int height) {
		_putHeight(playerNumber,height);
	}

	@Override
	public void putLeft(int left) {
		_putLeft(playerNumber,left);
	}

	@Override
	public void putMessageDrain(long handle) {
		// DsPlayer passes the same window handle here and to putOwner, so the caller's window
		// receives the messages of the video window.
		_putMessageDrain(playerNumber,handle);
	}

	@Override
	public void putOwner(long handle) {
		_putOwner(playerNumber,handle);
	}

	@Override
	public void putTop(int top) {
		_putTop(playerNumber,top);
	}

	@Override
	public void putVisible(boolean visible) {
		_putVisible(playerNumber,visible);
	}

	@Override
	public void putWidth(int width) {
		_putWidth(playerNumber,width);
	}

	@Override
	public void putWindowPosition(int left, int top, int width, int height) {
		// Sets all four bounds in a single native call instead of four separate put calls.
		_putWindowPosition(playerNumber, left,top,width,height);
	}

	@Override
	public void putWindowStyle(int style) {
		_putWindowStyle(playerNumber, style);
	}

	@Override
	public IPlayer getPlayer() {
		return this.player;
	}

	public void setWindowForeground(boolean focus){
		// Converts the flag to an int, where true sends -1 and false sends 0. DsPlayer calls this
		// with true after attaching the owner window.
		int input=0;
		if(focus){
			input = -1;
		}
		_setWindowForeground(playerNumber, input);
	}
	
}
