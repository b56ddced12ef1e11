/*
 * Edits one user's run modes and their items through its own EntityManager, keeping the mode list
 * and each mode's item list ordered by sequence. setUserId and refresh load the modes with a named
 * query after clearing the persistence context. The add, copy, delete and move methods renumber
 * sequences and persist or remove entities in that context, and nothing is written until save
 * flushes it inside a transaction. close releases the EntityManager.
 */
package com.zentetor.ui.internal.models;

import com.zentetor.core.IRunMode;
import com.zentetor.entity.AbstractModel;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.entity.RunModeEntity;
import com.zentetor.entity.RunModeItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class RunModeEditModel extends AbstractModel {

	private EntityManager entityManager;
	private Query query;
	/**
	 * Kept in ascending sequence order by addMode, upMode and downMode; copyMode appends with the
	 * highest sequence plus one, so the order still holds.
	 */
	private List modes;

	private int userId;

	/**
	 * Subtraction gives ascending sequence order; the item comparator below works the same way.
	 */
	private Comparator modeComparator = new Comparator<RunModeEntity>() {

		public int compare(RunModeEntity o1, RunModeEntity o2) {
			return o1.getSequence() - o2.getSequence();
		}

	};

	private Comparator itemComparator = new Comparator<RunModeItemEntity>() {

		public int compare(RunModeItemEntity o1, RunModeItemEntity o2) {
			return o1.getSequence() - o2.getSequence();
		}

	};

	public RunModeEditModel() {

		entityManager = EntityPlugin.getDefault().getEntityManagerFactory()
				.createEntityManager();

		query = entityManager.createNamedQuery("UserRunModesQuery");

		modes = new ArrayList();
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
		reloadModes();
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	private void reloadModes() {

		// Detaches every managed entity, so edits not yet saved are dropped on setUserId or
		// refresh. If the query fails, no modes are listed, rather than detached ones.
		entityManager.clear();

		try {
			modes = query.setParameter("userId", userId).getResultList();
		} catch (Exception ignore) {
			modes = new ArrayList();
		}
	}

	public void refresh() {
		reloadModes();
	}

	public void close() {
		entityManager.close();

	}

	/**
	 * @return the modes
	 */
	public List getModes() {
		return modes;
	}

	/**
	 * Linear search by entity id; returns null when no loaded mode matches.
	 */
	public RunModeEntity findMode(int modeId) {

		for (Iterator it = modes.iterator(); it.hasNext();) {
			RunModeEntity e = (RunModeEntity) it.next();
			if (e.getId() == modeId)
				return e;
		}

		return null;
	}

	public RunModeEntity addMode(int pos) {

		// p is -1 for an empty list, so the first appended mode gets sequence 0.
		int p = maxModeSequence();
		RunModeEntity mode = new RunModeEntity();
		mode.setUserId(userId);
		mode.setFlags(0);

		// With pos -1 the mode is appended after the highest sequence; otherwise pos must be a
		// valid index, the new mode takes that entry's sequence, and that entry and every later
		// one shift up by one.
		if (pos == -1) {
			mode.setSequence(p + 1);
		} else {
			// put the records after,if pos is not last
			int seq = ((RunModeEntity) modes.get(pos)).getSequence();

			mode.setSequence(seq);

			int end = modes.size();
			int new_seq = seq + 1;

			// Example: sequences 0,1,2 and pos 1 give the new mode 1 and the old entries at index
			// 1 and 2 become 2 and 3, so after sorting the new mode sits at index 1.
			for (int i = pos; i < end; i++) {
				((RunModeEntity) modes.get(i)).setSequence(new_seq++);
			}
		}

		mode.setCategory(IRunMode.CATEGORY_PLAY);
		mode.setKind(IRunMode.KIND_FULL);
		mode.setName("New Mode");
		mode.setItems(new ArrayList());

		// persist only makes the entity managed; the insert happens when save flushes.
		entityManager.persist(mode);
		modes.add(mode);

		// resort by sequence
		Collections.sort(modes, modeComparator);

		return mode;
	}

	public RunModeEntity copyMode(RunModeEntity source) {

		// The copy goes after every existing mode, so appending without a sort keeps the list
		// ordered.
		int p = maxModeSequence();

		RunModeEntity mode = new RunModeEntity();
		mode.setUserId(userId);
		mode.setFlags(source.getFlags());
		mode.setSequence(p + 1);
		mode.setCategory(source.getCategory());
		mode.setKind(source.getKind());
		mode.setName("New Mode");

		// copy items
		List items = source.getItems();
		List newItems = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			RunModeItemEntity item = (RunModeItemEntity) it.next();
			// Each copied item is pointed at the new mode, so the copies belong to it and not to
			// the source.
			RunModeItemEntity newItem = new RunModeItemEntity(item);
			newItem.setMode(mode);
			newItems.add(newItem);
		}

		mode.setItems(newItems);

		entityManager.persist(mode);
		modes.add(mode);

		return mode;
	}

	/**
	 * The database row is removed on save, while the list entry goes at once.
	 */
	public void deleteMode(RunModeEntity mode) {
		entityManager.remove(mode);
		if (mode != null)
			modes.remove(mode);
	}

	public void upMode(RunModeEntity mode) {
		int i = modes.indexOf(mode);
		// indexOf returns 0 for the first mode and -1 for one not in the list; neither can move
		// up.
		if (i < 1) { // is first or not exist
			return;
		}

		// Swaps sequences with the previous mode: a mode at 3 whose neighbour is at 2 becomes 2
		// and the neighbour 3, so the sort exchanges them.
		int seq = mode.getSequence();
		RunModeEntity nMode = (RunModeEntity) modes.get(i - 1);
		mode.setSequence(seq - 1);
		nMode.setSequence(seq);

		// resort by sequence
		Collections.sort(modes, modeComparator);
	}

	public void downMode(RunModeEntity mode) {
		int i = modes.indexOf(mode);
		// i is -1 when the mode is not listed and size-1 when it is already last.
		if (i >= modes.size() - 1 || i < 0) { // is last or not exist
			return;
		}

		int seq = mode.getSequence();
		RunModeEntity nmode = (RunModeEntity) modes.get(i + 1);
		mode.setSequence(seq + 1);
		nmode.setSequence(seq);

		// resort by sequence
		Collections.sort(modes, modeComparator);
	}

	/**
	 * Same numbering as addMode, applied to this mode's items: -1 appends at the highest item
	 * sequence plus one (0 on an empty list), and any other pos must index an existing item.
	 */
	public RunModeItemEntity addItem(RunModeEntity mode, int pos) {
		RunModeItemEntity item = new RunModeItemEntity();

		int p = maxItemSequence(mode);

		if (pos == -1) {
			item.setSequence(p + 1);
		} else {
			List items = mode.getItems();
			// put the records after,if pos is not last
			int seq = ((RunModeItemEntity) items.get(pos)).getSequence();

			item.setSequence(seq);

			int end = items.size();
			int new_seq = seq + 1;

			for (int i = pos; i < end; i++) {
				((RunModeItemEntity) items.get(i)).setSequence(new_seq++);
			}
		}

		item.setMode(mode);

		entityManager.persist(item);
		
		// The item is added to the mode's list as well as persisted, so the in-memory list matches
		// what save will write.
		mode.getItems().add(item);

		// resort by sequence
		Collections.sort(mode.getItems(), itemComparator);
		return item;
	}

	public void deleteItem(RunModeItemEntity item) {
		entityManager.remove(item);
		// The item is dropped from its own mode's list, found through getMode.
		if (item != null)
			item.getMode().getItems().remove(item);
	}

	public void upItem(RunModeItemEntity item) {
		int i = item.getMode().getItems().indexOf(item);
		if (i < 1) { // is first or not exist
			return;
		}

		// Swaps sequences with the item above it, in the same way as upMode.
		int seq = item.getSequence();
		RunModeItemEntity nitem = (RunModeItemEntity) item.getMode().getItems()
				.get(i - 1);
		item.setSequence(seq - 1);
		nitem.setSequence(seq);

		// resort by sequence
		Collections.sort(item.getMode().getItems(), itemComparator);
	}

	public void downItem(RunModeItemEntity item) {
		int i = item.getMode().getItems().indexOf(item);
		int size = item.getMode().getItems().size();
		if (i >= size - 1 || i < 0) { // is last or not exist
			return;
		}

		// Swaps sequences with the item below it, in the same way as downMode.
		int seq = item.getSequence();
		RunModeItemEntity nitem = (RunModeItemEntity) item.getMode().getItems()
				.get(i + 1);
		item.setSequence(seq + 1);
		nitem.setSequence(seq);

		// resort by sequence
		Collections.sort(item.getMode().getItems(), itemComparator);
	}

	/**
	 * A failure in begin, flush or commit rolls the transaction back and is thrown on to the caller.
	 */
	public void save() {

		try {
			entityManager.getTransaction().begin();
			// Flushing inside the transaction writes the inserts, removals and sequence changes
			// queued by the edit methods; the entities stay managed after commit, so editing can
			// continue.
			entityManager.flush();
			entityManager.getTransaction().commit();
			
		} catch (RuntimeException e) {
			if (entityManager.getTransaction().isActive())
				entityManager.getTransaction().rollback();
			throw e;
		}
	}

	/**
	 * Returns -1 when there are no modes, so a new sequence starts at 0.
	 */
	private int maxModeSequence() {
		int p = -1;

		for (Iterator it = modes.iterator(); it.hasNext();) {
			int i = ((RunModeEntity) it.next()).getSequence();
			if (p < i)
				p = i;
		}

		return p;
	}

	/**
	 * Static because it reads only the given mode's items; returns -1 when there are none.
	 */
	private static int maxItemSequence(RunModeEntity mode) {
		int p = -1;

		for (Iterator it = mode.getItems().iterator(); it.hasNext();) {
			int i = ((RunModeItemEntity) it.next()).getSequence();
			if (p < i)
				p = i;
		}

		return p;
	}
}
