/*
 * Read-only list of RunMode wrappers for the current user's valid run modes, built from the
 * entities the named query returns for ZentetorPlugin's user id. One EntityManager is created
 * statically and shared by every instance, and each reload clears it before querying, which
 * detaches entities any other instance loaded through it.
 */
package com.zentetor.ui.internal.models;

import com.zentetor.entity.AbstractModel;
import com.zentetor.core.internal.RunMode;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.entity.RunModeEntity;
import com.zentetor.ui.ZentetorPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class RunModeModel extends AbstractModel {

	private static EntityManager entityManager;
	private Query query;
	private List modes;
	private List entities;

	static {
		entityManager = EntityPlugin.getDefault().getEntityManagerFactory()
				.createEntityManager();
	}

	public RunModeModel() {

		query = entityManager.createNamedQuery("UserValidRunModesQuery");

		modes = new ArrayList();
		entities = new ArrayList();

		reload();
	}

	/**
	 * With no current user, getUserId throws inside the try. The exception is swallowed and no
	 * modes are listed, rather than the previous user's.
	 */
	private void reload() {
		entityManager.clear();

		try {
			entities = query.setParameter("userId",
					ZentetorPlugin.getDefault().getUserId()).getResultList();

		} catch (Exception ignore) {
			entities = new ArrayList();
		}

		// The list is cleared and refilled in place, so a list obtained earlier from getModes
		// shows the reloaded modes.
		modes.clear();

		for (Iterator it = entities.iterator(); it.hasNext();) {
			RunModeEntity entity = (RunModeEntity) it.next();
			RunMode mode = new RunMode(entity);
			modes.add(mode);
		}
	}

	public void refresh() {
		reload();
	}

	/**
	 * @return the runModes
	 */
	public List getModes() {
		return modes;
	}

	/**
	 * Linear search on the wrapped mode id; returns null if none matches.
	 */
	public RunMode findMode(int modeId) {

		for (Iterator it = modes.iterator(); it.hasNext();) {
			RunMode e = (RunMode) it.next();
			if (e.getModeId() == modeId)
				return e;
		}

		return null;
	}

}
