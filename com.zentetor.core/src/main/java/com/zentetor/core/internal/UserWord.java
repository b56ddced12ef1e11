/*
 * Records which words each user knows, using three named JPA queries on one EntityManager, and
 * tells word-state listeners when a word is marked. setUser must run before lookups or writes,
 * because it binds the user id every query needs. A shared instance is built at class load and
 * returned by getDefault. The query methods synchronize on the instance, so calls on it run one at
 * a time.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IUserWord;
import com.zentetor.core.IWordStateProvider;
import com.zentetor.entity.EntityPlugin;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class UserWord implements IUserWord {
	/**
	 * Each instance, including one made with the int constructor, opens its own EntityManager and
	 * prepares its own queries when it is constructed.
	 */
	private EntityManager entityManager = EntityPlugin.getDefault().getEntityManagerFactory()
			.createEntityManager();
	/**
	 * The limit of one row lets getSingleResult return a match without failing when duplicate rows
	 * exist.
	 */
	private Query knownWordQuery = entityManager.createNamedQuery("UserKnownWordQuery")
			.setMaxResults(1);
	private Query delKnownWordQuery = entityManager
			.createNamedQuery("DelUserKnownWordQuery");
	private Query addKnownWordQuery = entityManager
			.createNamedQuery("AddUserKnownWordQuery");
	private WordStateProvider wordStateProvider = new WordStateProvider();
	private static UserWord instance=new UserWord();
	
	private UserWord() {
		instance=this;
	}

	/**
	 * userId is not used here; the queries get their user only through setUser.
	 */
	public UserWord(int userId) {
		
	}

	public static synchronized UserWord getDefault() {
		return instance;
	}

	public synchronized void setUser(int userId) {
		knownWordQuery.setParameter("userId", new Integer(userId));
		delKnownWordQuery.setParameter("userId", new Integer(userId));
		// the add query takes positional parameters: 1 = user, 2 = word
		addKnownWordQuery.setParameter(1, new Integer(userId));
	}

	/**
	 * Any failure, including no matching row, leaves storedWord null, so the word counts as unknown.
	 */
	public synchronized boolean isKnownWord(String word) {
		String storedWord = null;
		try {
			storedWord = (String) knownWordQuery.setParameter("wordItem", word)
					.getSingleResult();
		} catch (Exception e) {
		}
		if (storedWord != null)
			return true;
		else
			return false;
	}

	public synchronized void setKnownWord(String word, boolean known) {
		// A null or empty word returns at once, with no query and no notification.
		if (word == null)
			return;
		if (word.length() == 0)
			return;
		String storedWord = null;
		try {
			storedWord = (String) knownWordQuery.setParameter("wordItem", word)
					.getSingleResult();
		} catch (Exception e) {
		}

		// A write happens only when the stored state differs from the request. The word is added
		// when it is absent and known is true, and deleted when it is present and known is false.
		// The other two cases go straight to the notification.
		if (storedWord == null && known) {
			try {
				entityManager.getTransaction().begin();
				addKnownWordQuery.setParameter(2, word).executeUpdate();
				entityManager.getTransaction().commit();
			} catch (Exception e) {
				// Rollback is only tried while the transaction is still active, since a failed
				// commit may already have ended it.
				if (entityManager.getTransaction().isActive())
					entityManager.getTransaction().rollback();
				return;
			}
		}
		if (storedWord != null && !known) {
			try {
				entityManager.getTransaction().begin();
				// The delete binds the string returned by the lookup rather than the argument.
				delKnownWordQuery.setParameter("wordItem", storedWord).executeUpdate();
				entityManager.getTransaction().commit();
			} catch (Exception e) {
				if (entityManager.getTransaction().isActive())
					entityManager.getTransaction().rollback();
				return;
			}
		}
		// Listeners are notified even when no write was needed, but not when a write failed.
		wordStateProvider.fireWordStateChange(word, known);
	}

	/**
	 * The same provider is returned every time, so its listeners receive every notice from this
	 * instance.
	 */
	public IWordStateProvider getWordStateProvider() {
		return wordStateProvider;
	}

}
