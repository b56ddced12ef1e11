package com.zentetor.core;

/**
 * User interface.
 */
public interface IUser {
  /**
   * Gets id.
   * @return Id.
   */
  public int getUserId();
  /**
   * Gets user name.
   * @return User name.
   */
  public String getUserName();
  /**
   * Sets user name.
   * @param userName User name.
   */
  public void setUserName(String userName);
  /**
   * Gets password.
   * @return password.
   */
  public String getPassword();
  /**
   * Sets password.
   * @param password Password.
   */
  public void setPassword(String password);
  /**
   * Gets auto login.
   * @return Auto login.
   */
  public boolean getAutoLogin();
  /**
   * Sets auto login.
   * @param autoLogin Auto login.
   */
  public void setAutoLogin(boolean autoLogin);
  /**
   * Gets is admin.
   * @return Is admin.
   */
  public boolean getAdmin();
  /**
   * Sets is admin.
   * @param admin Is admin.
   */
  public void setAdmin(boolean admin);
  /**
   * Gets word category start.
   * @return Word category start.
   */
  public int getWordCateStart();
  /**
   * Sets word category start.
   * @param wordCateStart Word category start.
   */
  public void setWordCateStart(int wordCateStart);
  /**
   * Gets word category top.
   * @return Word category top.
   */
  public int getWordCateTop();
  /**
   * Sets word category top.
   * @param wordCateTop Word category top.
   */
  public void setWordCateTop(int wordCateTop);
  /**
   * Gets enable of mode.
   * @return Enable.
   */
  public boolean getModeEnable();
  /**
   * Sets enable of mode.
   * @param isEnabled Enable.
   */
  public void setModeEnable(boolean isEnabled);
  /**
   * Gets enable of step.
   * @return Is enable.
   */
  public boolean getStepEnable();
  /**
   * Sets enable of step.
   * @param isEnabled Enable.
   */
  public void setStepEnable(boolean isEnabled);
  /**
   * Gets current mode.
   * @return Current mode.
   */
  public int getCurMode();
  /**
   * Sets current mode.
   * @param curMode Current mode.
   */
  public void setCurMode(int curMode);
  /**
   * Gets voice of target item.
   * @return Voice of target item.
   */
  public String getTargetVoice();
  /**
   * Sets voice of target item.
   * @param voiceName Voice name.
   */
  public void setTargetVoice(String voiceName);
  /**
   * Gets rate of target item.
   * @return Rate of target item.
   */
  public String getTargetRate();
  /**
   * Sets rate of target item.
   * @param rate Rate.
   */
  public void setTargetRate(String rate);
  /**
   * Gets voice of base item.
   * @return Voice of base item.
   */
  public String getBaseVoice();
  /**
   * Sets voice of base item.
   * @param voiceName Voice name.
   */
  public void setBaseVoice(String voiceName);
  /**
   * Gets rate of base item.
   * @return Rate of base item.
   */
  public String getBaseRate();
  /**
   * Sets rate of base item.
   * @param rate Rate.
   */
  public void setBaseRate(String rate);
  /**
   * Gets tts volume.
   * @return Tts volume.
   */
  public int getTtsVolume();
  /**
   * Sets tts volume.
   * @param ttsVolume Tts volume.
   */
  public void setTtsVolume(int ttsVolume);
  /**
   * Gets rate of av.
   * @return Rate of av.
   */
  public String getAvRate();
  /**
   * Sets rate of av.
   * @param rate Rate of av.
   */
  public void setAvRate(String rate);
  /**
   * Gets volume.
   * @return Volume.
   */
  public int getVolume();
  /**
   * Sets volume.
   * @param volume Volume.
   */
  public void setVolume(int volume);
  /**
   * Gets mute.
   * @return Is mute.
   */
  public boolean getMute();
  /**
   * Sets mute.
   * @param mute Is mute.
   */
  public void setMute(boolean mute);
  /**
   * Gets ini flag.
   * @return Ini flag.
   */
  public int getIniFlag();
  /**
   * Sets ini flag.
   * @param iniFlag Ini flag.
   */
  public void setIniFlag(int iniFlag);
  /**
   * Adds user param listener.
   * @param listener User param listener.
   */
  public void addUserParamListener(IUserParamListener listener);
  /**
   * Removes user param listener.
   * @param listener User param listener.
   */
  public void removeUserParamListener(IUserParamListener listener);
}
