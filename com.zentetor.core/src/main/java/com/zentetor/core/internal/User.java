/*
 * Presents one user's settings as bean properties backed by a UserEntity. Each getter reads the
 * entity, and each setter writes it and then fires a property change carrying the old and new
 * values. Flags are stored in the entity as ints and shown here as booleans. A second listener
 * list gets a name-only notice, and only the modeEnable and stepEnable setters send it.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IUser;
import com.zentetor.core.IUserParamListener;
import com.zentetor.entity.AbstractModel;
import com.zentetor.entity.UserEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class User extends AbstractModel implements IUser {

	/**
	 * Every getter and setter dereferences this entity, and no copy of the values is held here.
	 * With the no-argument constructor it stays null.
	 */
	private UserEntity entity;
	/**
	 * Listeners for the name-only notice, separate from the property-change listeners handled by
	 * AbstractModel.
	 */
	private ArrayList listeners=new ArrayList();

	public User()
	{		
	}
	
	public User(UserEntity entity)
	{
		this.entity=entity;
	}
	
	public UserEntity getEntity()
	{
		return entity;
	}
	
	public void addUserParamListener(IUserParamListener listener) {
		synchronized(listeners)
		{
			if(!listeners.contains(listener)) listeners.add(listener);
		}
	}
	public void removeUserParamListener(IUserParamListener listener) {
		synchronized(listeners)
		{
			listeners.remove(listener);
		}		
	}
	/**
	 * Calls each listener with just the property name, in the order added, while holding the list
	 * lock.
	 */
	private void fireUserParamChange(String paramName)
	{
		synchronized(listeners)
		{
			Iterator iter=listeners.iterator();
			while(iter.hasNext())
			{
				IUserParamListener listener=(IUserParamListener)iter.next();
				listener.handleUserParamListener(paramName);
			}
		}
	}

	public int getUserId() {
		return entity.getId();
	}

	public String getUserName() {
		return entity.getUserName();
	}

	public void setUserName(String userName) {
		// The old value is read before the write so the change event can carry both values.
		String oldValue=entity.getUserName();
		entity.setUserName(userName);
		firePropertyChange("userName", oldValue, userName);
	}

	public String getPassword() {
		return entity.getPassword();
	}

	public void setPassword(String password) {
		String oldValue=entity.getPassword();
		entity.setPassword(password);
		// Both the old and the new password strings go out in the event to every property
		// listener.
		firePropertyChange("password", oldValue, password);
	}

	public boolean getAutoLogin() {
		// Only a stored 1 reads as true. A 0, or any other number such as 2, reads as false.
		int v=entity.getAutoLogin();
		if(v==1) return true;
		else return false;
	}

	public void setAutoLogin(boolean autoLogin) {
		// The setter writes only 1 or 0. The old value is decoded the same way, so a stored 2 is
		// reported as an old value of false.
		int v=entity.getAutoLogin();
		boolean oldValue=false;
		if(v==1) oldValue=true;
		else oldValue=false;
		if(autoLogin) entity.setAutoLogin(1);
		else entity.setAutoLogin(0);
		firePropertyChange("autoLogin", oldValue, autoLogin);
	}

	public boolean getAdmin() {
		int v=entity.getAdmin();
		if(v==1) return true;
		else return false;
	}

	public void setAdmin(boolean admin) {
		int v=entity.getAdmin();
		boolean oldValue=false;
		if(v==1) oldValue=true;
		else oldValue=false;
		if(admin) entity.setAdmin(1);
		else entity.setAdmin(0);
		firePropertyChange("admin", oldValue, admin);
	}

	public int getWordCateStart() {
		return entity.getWordCateStart();
	}

	public void setWordCateStart(int wordCateStart) {
		int oldValue=entity.getWordCateStart();
		entity.setWordCateStart(wordCateStart);
		// The event name is userWordCateStart, not wordCateStart, so listeners must match on this
		// name.
		firePropertyChange("userWordCateStart", oldValue, wordCateStart);
	}

	public int getWordCateTop() {
		return entity.getWordCateTop();
	}

	public void setWordCateTop(int wordCateTop) {
		int oldValue=entity.getWordCateTop();
		entity.setWordCateTop(wordCateTop);
		// Like the start value, this event uses the userWordCateTop name.
		firePropertyChange("userWordCateTop", oldValue, wordCateTop);
	}

	public boolean getModeEnable() {
		int v=entity.getModeEnable();
		if(v==1) return true;
		else return false;
		

	}

	public void setModeEnable(boolean modeEnable) {		
		int v=entity.getModeEnable();
		boolean oldValue=false;
		if(v==1) oldValue=true;
		else oldValue=false;
		if(modeEnable) entity.setModeEnable(1);
		else entity.setModeEnable(0);
		// The property change fires first, then the name-only notice, so both listener groups see
		// the new value already stored.
		firePropertyChange("modeEnable", oldValue, modeEnable);
		fireUserParamChange("modeEnable");		
	}

	public boolean getStepEnable() {
		int v=entity.getStepEnable();
		if(v==1) return true;
		else return false;
	}

	public void setStepEnable(boolean stepEnable) {
		int v=entity.getStepEnable();
		boolean oldValue=false;
		if(v==1) oldValue=true;
	    else oldValue=false;
		if(stepEnable) entity.setStepEnable(1);
		else entity.setStepEnable(0);
		firePropertyChange("stepEnable", oldValue, stepEnable);
		// As with modeEnable, both notices go out, property change first.
		fireUserParamChange("stepEnable");
	}

	public int getCurMode() {
		return entity.getCurMode();
	}

	public void setCurMode(int curMode) {
		int oldValue=entity.getCurMode();
		entity.setCurMode(curMode);
		firePropertyChange("curMode", oldValue, curMode);
	}

	public String getTargetVoice() {
		return entity.getTargetVoice();
	}

	public void setTargetVoice(String targetVoice) {
		String oldValue=entity.getTargetVoice();
		entity.setTargetVoice(targetVoice);
		firePropertyChange("targetVoice", oldValue, targetVoice);
	}

	public String getTargetRate() {
		return entity.getTargetRate();
	}

	public void setTargetRate(String targetRate) {
		String oldValue=entity.getTargetRate();
		entity.setTargetRate(targetRate);
		firePropertyChange("targetRate", oldValue, targetRate);
	}

	public String getBaseVoice() {
		return entity.getBaseVoice();
	}

	public void setBaseVoice(String baseVoice) {
		String oldValue=entity.getBaseVoice();
		entity.setBaseVoice(baseVoice);
		firePropertyChange("baseVoice", oldValue, baseVoice);
	}

	public String getBaseRate() {
		return entity.getBaseRate();
	}

	public void setBaseRate(String baseRate) {
		String oldValue=entity.getBaseRate();
		entity.setBaseRate(baseRate);
		firePropertyChange("baseRate", oldValue, baseRate);
	}

	public int getTtsVolume() {
		return entity.getTtsVolume();
	}

	public void setTtsVolume(int ttsVolume) {
		int oldValue=entity.getTtsVolume();
		entity.setTtsVolume(ttsVolume);
		firePropertyChange("ttsVolume", oldValue, ttsVolume);
	}

	public String getAvRate() {
		return entity.getAvRate();
	}

	public void setAvRate(String avRate) {
		String oldValue=entity.getAvRate();
		entity.setAvRate(avRate);
		firePropertyChange("avRate", oldValue, avRate);
	}

	public int getVolume() {
		return entity.getVolume();
	}

	public void setVolume(int volume) {
		int oldValue=entity.getVolume();
		entity.setVolume(volume);
		firePropertyChange("volume", oldValue, volume);
	}

	public boolean getMute() {
		int v=entity.getMute();
		if(v==1) return true;
		else return false;
	}

	public void setMute(boolean mute) {
		int v=entity.getMute();
		boolean oldValue=false;
	    if(v==1) oldValue=true;
		else oldValue=false;
		if(mute) entity.setMute(1);
		else entity.setMute(0);
		firePropertyChange("mute", oldValue, mute);
	}

	public int getIniFlag() {
		return entity.getIniFlag();
	}

	public void setIniFlag(int iniFlag) {
		int oldValue=entity.getIniFlag();
		entity.setIniFlag(iniFlag);
		firePropertyChange("iniFlag", oldValue, iniFlag);
	}

	public String toString() {
		// toString gives the user name, or null when the entity has none.
		return entity.getUserName();
	}
}
