/*
 * Loads the word table categories once, at construction, with a short-lived EntityManager from a
 * factory shared statically, and finds them by category number. restoreAppend copies words from
 * the temporary known-word table into one user's known words within its own transaction, skipping
 * words the user already has.
 */
package com.zentetor.ui.internal.models;

import com.zentetor.entity.AbstractModel;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.entity.WordTableCategoryEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class WordCategoryModel extends AbstractModel{
	
	private static EntityManagerFactory entityManagerFactory;
	
	
	private Query categoryQuery;
	
	private List categoryEntities;	

	static {
		entityManagerFactory = EntityPlugin.getDefault().getEntityManagerFactory();
	}
	
	public WordCategoryModel() {
		categoryEntities = new ArrayList();
		
		EntityManager em = entityManagerFactory.createEntityManager();
		categoryQuery = em.createNamedQuery("WordTableCategoriesQuery");
		try {
			// If the query fails the list stays empty. The EntityManager is closed right after, so
			// the loaded categories are detached.
			categoryEntities = categoryQuery.getResultList();
		} catch (Exception ignore) {}
		
		em.close();
	}

	/**
	 * @return the categoryEntities
	 */
	public List getCategoryEntities() {
		
	
			
			return categoryEntities;
	}

	/**
	 * Linear search by category number; returns null when none matches.
	 */
	public WordTableCategoryEntity find(int category) {
		
		for (Iterator it = categoryEntities.iterator(); it.hasNext();) {
			WordTableCategoryEntity e = (WordTableCategoryEntity) it.next();
			if (e.getCategory() == category)
				return e;
		}
		return null;
	}
	
	public void restoreAppend(int userId) {
		
		EntityManager em = entityManagerFactory.createEntityManager();
		em.getTransaction().begin();
		
		// The int user id is written straight into the SQL. The NOT IN subquery skips words the
		// user already knows, so running this again adds only words that are still missing.
		Query query = em.createNativeQuery("INSERT INTO USER_KNOWN_WORD(USER_ID, WORD_ITEM) "
							+ "SELECT " + userId + ", WORD_ITEM FROM USER_KNOWN_WORD_TEMP WHERE WORD_ITEM NOT IN(" 
								+ "SELECT WORD_ITEM FROM USER_KNOWN_WORD WHERE USER_ID = "+ userId +")");
		
		// If executeUpdate or commit throws, finally rolls back the still-active transaction and
		// closes the EntityManager, and the exception propagates; after a commit only the close
		// runs.
		try {
			query.executeUpdate();
			
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
