/*
 * Looks up dictionary entries through JPA named queries. Each instance opens one EntityManager
 * from the shared factory and prepares its six queries once. Every method rebinds parameters on
 * its query before running it, so each call overwrites the previous call's bindings. Any exception
 * during a lookup is swallowed and turned into a default: null, false, an empty array or category
 * 99.
 */
package com.zentetor.translation.DbDict;

import com.zentetor.entity.EntityPlugin;
import com.zentetor.translation.IDict;
import com.zentetor.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class DbDict implements IDict {
	private EntityManagerFactory emf = EntityPlugin.getDefault()
			.getEntityManagerFactory();
	private EntityManager em = emf.createEntityManager();
	
	private Query wordQuery = em.createNamedQuery("DictWordItemsQuery");
	private Query hasWordQuery = em.createNamedQuery("DictHasWordQuery");
	private Query hasSimilarQuery = em.createNamedQuery("DictHasSimilarQuery");
	private Query similarQuery = em.createNamedQuery("DictSimilarQuery");
	private Query hintsQuery = em.createNamedQuery("DictWordItemHintsQuery");
	/**
	 * Limited to one row, so getSingleResult does not fail when a word has several categories.
	 */
	private Query wordItemCategoryQuery = em.createNamedQuery(
			"WordItemCategoryQuery").setMaxResults(1);

	/**
	 * Wraps the stored XML with the escaped word and its category, so word "cat" in category 3
	 * gives <wordblock><worditem>cat</worditem><category>3</category>...</wordblock>; returns null
	 * when no entry is found.
	 */
	public String getWordXml(String word) {
		wordQuery.setParameter(1, word);
		String wordXml = null;
		try {
			wordXml = (String) wordQuery.getSingleResult();
		} catch (Exception ex) {}

		if (wordXml != null) {
			int category = getCategory(word);
			return "<wordblock><worditem>"
					+ TextUtils.escapeXml(word)
					+ "</worditem>"
					+ "<category>" + category + "</category>"
					+ wordXml + "</wordblock>";
		}

		return null;
	}

	@Override
	public String getSimilar(String word) {
		String word2 = TextUtils.upper(word);
		// Parameters 1 and 2 bound the range of entries that start with the word.
		similarQuery.setParameter(1, word).setParameter(2, word2);
		String similar = null;
		try {
			similar = (String) similarQuery.getSingleResult();
		} catch (Exception e) {}
		return similar;
	}

	@Override
	public String hasWord(String word) {

		hasWordQuery.setParameter(1, word);
		String wordItem = null;
		try {
			wordItem = (String) hasWordQuery.getSingleResult();
		} catch (Exception e) {}
		return wordItem;
	}
	
	public boolean hasSimilar(String word) {

		String word2 = TextUtils.upper(word);
		hasSimilarQuery.setParameter(1, word).setParameter(2, word2);
		String wordItem = null;
		try {
			wordItem = (String) hasSimilarQuery.getSingleResult();
		} catch (Exception e) {}
		if (wordItem != null) {
			return true;
		}
		return false;
	}
	
	public String[] getHints(String word) {
		String word2 = TextUtils.upper(word);
		hintsQuery.setParameter(1, word).setParameter(2, word2);
		List<String> hints = new ArrayList<String>();
		try {
			// On failure the list stays empty, so callers get a zero-length array rather than
			// null.
			hints = hintsQuery.getResultList();
		} catch (Exception ex) {}
		return hints.toArray(new String[0]);
	}

	public int getCategory(String word) {
		// 99 is returned when the lookup fails or finds nothing.
		int category = 99;
		try {
			category = (Integer) wordItemCategoryQuery.setParameter(
					"wordItem", word).getSingleResult();
		} catch (Exception e) {}
		return category;
	}
}
