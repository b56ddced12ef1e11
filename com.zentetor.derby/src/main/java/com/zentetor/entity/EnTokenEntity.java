/*
 * Maps a row of EN_TOKEN to a JPA entity keyed by a start word and a pattern, and declares native
 * lookups over those two columns. The queries narrow in steps: first a range on W_START alone,
 * then an exact W_START with a PATTERN range, then both exact to read MW_ITEM.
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
 * Each range takes an inclusive lower and an exclusive upper bound. Because StartQuery and
 * MatchQuery take one row without ORDER BY, they serve as existence tests, and the value they
 * return may come from any matching row.
 */
@Entity
@Table(name = "EN_TOKEN")
@NamedNativeQueries({
	// Start
	@NamedNativeQuery(name = "StartQuery",	
			query = "SELECT W_START FROM EN_TOKEN WHERE W_START >= ? AND W_START < ? FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "MatchQuery",	
			query = "SELECT W_START FROM EN_TOKEN WHERE W_START = ? AND PATTERN >= ? AND PATTERN < ? FETCH FIRST ROW ONLY"),
	@NamedNativeQuery(name = "MwItemQuery",	
	query = "SELECT MW_ITEM FROM EN_TOKEN WHERE W_START = ? AND PATTERN = ? FETCH FIRST ROW ONLY"),
})
public class EnTokenEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** The rowid. */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;
	
	@Column(name="MW_ITEM")
	private String mwItem;

	@Column(name="W_START")
	private String start;
	
	@Column(name="PATTERN")
	private String pattern;
	
	public int getId()  {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getMwItem()  {
		return mwItem;
	}
	
	public void setMwItem(String item) {
		this.mwItem = item;
	}
	
	public String getStart()  {
		return start;
	}
	
	public void setStart(String start) {
		this.start = start;
	}
	
	public String getPattern()  {
		return pattern;
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
