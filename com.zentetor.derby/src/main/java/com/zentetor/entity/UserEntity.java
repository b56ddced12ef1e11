/*
 * Maps a row of USER_TABLE to a JPA entity that holds a user's login data and per-user settings,
 * keyed by a database-generated ID. Setters only assign fields and fire no change events, so edits
 * reach the table through the entity manager. The named JPQL queries list users, load one by id,
 * and check credentials by testing the stored PASSWORD for equality with the given parameter.
 */
package com.zentetor.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the USER_TABLE database table.
 * 
 */
@Entity
@Table(name="USER_TABLE")
@NamedQueries({
	// UserValidQuery returns the matching id, or no row when the id or password differs.
	// AdminValidQuery and AdminsQuery return a count instead, so a result of zero, rather than an
	// empty result, means no admin matched. Both admin queries count a user only when U_ADMIN
	// holds exactly 1.
	@NamedQuery(name="UsersQuery", query="select e from UserEntity e order by e.id"),
	@NamedQuery(name="UserQuery", query="select e from UserEntity e where e.id = :id"),
	@NamedQuery(name="UserValidQuery", query="select e.id from UserEntity e where e.id = :id and e.password = :password"),
	@NamedQuery(name="AdminValidQuery", query="select count(e) from UserEntity e where e.admin = 1 and e.password = :password"),
	@NamedQuery(name="AdminsQuery", query="select count(e) from UserEntity e where e.admin = 1"),
})
public class UserEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	// The database fills ID from its identity column on insert, so a new instance keeps 0 until it
	// is persisted and flushed.
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;

	@Column(name="USER_NAME")
	private String userName;
	
	@Column(name="PASSWORD")
	private String password;
	
	@Column(name="AUTO_LOGIN")
	private int autoLogin;
	
	// The admin queries test for the value 1, so any other value, such as 0 or 2, counts as not
	// admin.
	@Column(name="U_ADMIN")
	private int admin;
	
	@Column(name="WORD_CATE_START")
	private int wordCateStart;
	
	@Column(name="WORD_CATE_TOP")
	private int wordCateTop;
	
	@Column(name="MODE_ENABLE")
	private int modeEnable;
	
	@Column(name="STEP_ENABLE")
	private int stepEnable;

	@Column(name="CUR_MODE")
	private int curMode;
	
	@Column(name="SEG_ENABLE")
	private int segEnable;
		
	@Column(name="SUB_FLAG")
	private int subFlag;
		
	@Column(name="WORD_FLAG")
	private int wordFlag;
	
	@Column(name="TARGET_VOICE")
	private String targetVoice;
	
	@Column(name="TARGET_RATE")
	private String targetRate;
	
	@Column(name="BASE_VOICE")
	private String baseVoice;

	@Column(name="BASE_RATE")
	private String baseRate;

	@Column(name="TTS_VOLUME")
	private int ttsVolume;

	@Column(name="AV_RATE")
	private String avRate;

	@Column(name="VOLUME")
	private int volume;

	@Column(name="MUTE")
	private int mute;

	@Column(name="INI_FLAG")
	private int iniFlag;

    public UserEntity() {
    }

    // Sets only the key and leaves every other field at its Java default, 0 or null, so the
    // instance carries an id but no user data.
    public UserEntity(int id) {
        this.id = id;
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	// Stores the value exactly as given. The validity queries compare it verbatim with their
	// password parameter, so what is saved here must have the same form that callers later pass.
	public void setPassword(String password) {
		this.password = password;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	public int getWordCateStart() {
		return wordCateStart;
	}

	public void setWordCateStart(int category) {
		this.wordCateStart = category;
	}

	public int getWordCateTop() {
		return wordCateTop;
	}

	public void setWordCateTop(int category) {
		this.wordCateTop = category;
	}

	public int getModeEnable() {
		return modeEnable;
	}

	public void setModeEnable(int modeEnable) {
		this.modeEnable = modeEnable;
	}

	public int getStepEnable() {
		return stepEnable;
	}

	public void setStepEnable(int stepEnable) {
		this.stepEnable = stepEnable;
	}

	public int getCurMode() {
		return curMode;
	}

	public void setCurMode(int curMode) {
		this.curMode = curMode;
	}

	public int getSegEnable() {
		return segEnable;
	}

	public void setSegEnable(int segEnable) {
		this.segEnable = segEnable;
	}

	public int getSubFlag() {
		return subFlag;
	}

	public void setSubFlag(int subFlag) {
		this.subFlag = subFlag;
	}

	public int getWordFlag() {
		return wordFlag;
	}

	public void setWordFlag(int wordFlag) {
		this.wordFlag = wordFlag;
	}

	public String getTargetVoice() {
		return targetVoice;
	}

	public void setTargetVoice(String targetVoice) {
		this.targetVoice = targetVoice;
	}

	public String getTargetRate() {
		return targetRate;
	}

	public void setTargetRate(String targetRate) {
		this.targetRate = targetRate;
	}

	public String getBaseVoice() {
		return baseVoice;
	}

	public void setBaseVoice(String baseVoice) {
		this.baseVoice = baseVoice;
	}

	public String getBaseRate() {
		return baseRate;
	}

	public void setBaseRate(String baseRate) {
		this.baseRate = baseRate;
	}

	public int getTtsVolume() {
		return ttsVolume;
	}

	public void setTtsVolume(int ttsVolume) {
		this.ttsVolume = ttsVolume;
	}

	public String getAvRate() {
		return avRate;
	}

	public void setAvRate(String avRate) {
		this.avRate = avRate;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getIniFlag() {
		return iniFlag;
	}

	public void setIniFlag(int flag) {
		this.iniFlag = flag;
	}

	
}
