/*
 * Maps one row of the DICT table to a JPA entity and declares the native SQL lookups on its
 * WORD_ITEM column. The queries take positional parameters and select single columns, so callers
 * get column values rather than whole entities.
 */
package com.zentetor.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

/**
 * Range queries take an inclusive lower and an exclusive upper bound on WORD_ITEM; bounds "app"
 * and "apq" match words starting with "app". DictSimilarQuery sorts before taking one row, so it
 * returns the smallest match. DictHasSimilarQuery takes any one row, so it only tests whether a
 * match exists.
 */
@Entity
@Table(name="DICT")
@NamedNativeQueries({
	// Dict
	@NamedNativeQuery(name = "DictWordItemsQuery",	
			query = "SELECT W_XML FROM DICT WHERE WORD_ITEM = ? FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "DictHasWordQuery",	
			query = "SELECT WORD_ITEM FROM DICT WHERE WORD_ITEM = ? FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "DictHasSimilarQuery",	
			query = "SELECT WORD_ITEM FROM DICT WHERE WORD_ITEM >= ? AND WORD_ITEM < ? FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "DictSimilarQuery",	
			query = "SELECT WORD_ITEM FROM DICT WHERE WORD_ITEM >= ? AND WORD_ITEM < ? ORDER BY WORD_ITEM FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "DictWordItemHintsQuery",	
			query = "SELECT WORD_ITEM FROM DICT WHERE WORD_ITEM >= ? AND WORD_ITEM < ? ORDER BY WORD_ITEM FETCH FIRST 100 ROWS ONLY"),
})

public class DictEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** The rowid. */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;
	
	@Column(name="DICT_ID")
	private int dictId;

	@Column(name="WORD_ITEM")
	private String wordItem;

	// Holds the text that DictWordItemsQuery returns for an exact WORD_ITEM match.
	@Column(name="W_XML")
	private String xml;
	
	
	public int getId()  {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getDictId()  {
		return dictId;
	}
	
	public void setDictId(int id) {
		this.dictId = id;
	}
	
	public String getWordItem()  {
		return wordItem;
	}
	
	public void setWordItem(String wordItem) {
		this.wordItem = wordItem;
	}
	
	public String getXml()  {
		return xml;
	}
	
	public void setXml(String xml) {
		this.xml = xml;
	}
}
