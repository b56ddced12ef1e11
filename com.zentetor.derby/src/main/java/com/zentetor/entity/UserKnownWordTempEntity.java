package com.zentetor.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the USER_KNOWN_WORD_TEMP database table, which holds known words read
 * from a backup until they are appended to USER_KNOWN_WORD. The native queries below serve
 * USER_KNOWN_WORD(USER_ID, WORD_ITEM), which has no entity; AddUserKnownWordQuery binds its
 * parameters by position (1 = user, 2 = word), the others by name.
 */
@Entity
@Table(name="USER_KNOWN_WORD_TEMP")
@NamedQuery(name = "UserKnownWordTempClearQuery", query = "delete from UserKnownWordTempEntity e")
@NamedNativeQueries({
	@NamedNativeQuery(name = "UserKnownWordQuery",
			query = "SELECT WORD_ITEM FROM USER_KNOWN_WORD WHERE USER_ID = ?userId AND WORD_ITEM = ?wordItem"),
	@NamedNativeQuery(name = "DelUserKnownWordQuery",
			query = "DELETE FROM USER_KNOWN_WORD WHERE USER_ID = ?userId AND WORD_ITEM = ?wordItem"),
	@NamedNativeQuery(name = "AddUserKnownWordQuery",
			query = "INSERT INTO USER_KNOWN_WORD (USER_ID, WORD_ITEM) VALUES (?, ?)"),
	@NamedNativeQuery(name = "UserAllKnownWordsQuery",
			query = "SELECT WORD_ITEM FROM USER_KNOWN_WORD WHERE USER_ID = ?userId ORDER BY WORD_ITEM"),
})
public class UserKnownWordTempEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;

	@Column(name="USER_ID")
	private int userId;

	@Column(name="WORD_ITEM")
	private String wordItem;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getWordItem() {
		return wordItem;
	}

	public void setWordItem(String wordItem) {
		this.wordItem = wordItem;
	}
}
