package com.zentetor.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the WORD_TABLE_CATEGORY database table: the word category list (1..8)
 * with the labels the category combos show. WordItemCategoryQuery reads WORD_CATEGORY(WORD_ITEM,
 * CATEGORY), which has no entity; a word in several categories gives its lowest.
 */
@Entity
@Table(name="WORD_TABLE_CATEGORY")
@NamedQuery(name = "WordTableCategoriesQuery", query = "select e from WordTableCategoryEntity e order by e.category")
@NamedNativeQuery(name = "WordItemCategoryQuery",
		query = "SELECT CATEGORY FROM WORD_CATEGORY WHERE WORD_ITEM = ?wordItem ORDER BY CATEGORY")
public class WordTableCategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name="CATEGORY")
	private int category;

	@Column(name="C_NAME")
	private String name;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The category combos have no label provider, so they show this.
	public String toString() {
		return name;
	}
}
