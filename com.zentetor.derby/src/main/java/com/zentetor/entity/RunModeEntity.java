package com.zentetor.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * The persistent class for the RUN_MODE database table.
 * 
 */
@Entity
@Table(name="RUN_MODE")
@NamedQueries({
	// UserRunModeMaxSequence returns null, not 0, when the user has no run modes, since max over
	// no rows is null.
	@NamedQuery(name = "RunModeQuery", query = "select e from RunModeEntity e where e.id = :modeId"),
	@NamedQuery(name = "UserRunModesQuery", query = "select e from RunModeEntity e where e.userId = :userId order by e.sequence"),
	@NamedQuery(name = "UserValidRunModesQuery", query = "select e from RunModeEntity e where e.flags = 1 and e.userId = :userId order by e.sequence"),
	
	@NamedQuery(name = "UserRunModeMaxSequence", query = "select max(e.sequence) from RunModeEntity e where e.userId = :userId"),
})

public class RunModeEntity extends AbstractModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;
	
	@Column(name="USER_ID")
	private int userId;

	@Column(name="FLAGS")
	private int flags;
	
	/** The m_ sequence. */
	@Column(name="M_SEQUENCE")
	private int sequence;
	
	@Column(name="CATEGORY")
	private int category;
	
	@Column(name="KIND")
	private int kind;
	
	@Column(name="M_NAME")
	private String name;
	
	public RunModeEntity() {
	}
	
	/** The items. */
	@OneToMany(mappedBy = "mode", cascade = CascadeType.ALL)
	@OrderBy("sequence")
	private List<RunModeItemEntity> items;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		Integer oldValue = this.id;
		this.id = id;
		firePropertyChange("id", oldValue, id);
	}
		
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		Integer oldValue = this.userId;
		this.userId = userId;
		firePropertyChange("userId", oldValue, userId);
	}

	/**
	 * @return the flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * @param flags the flags to set
	 */
	public void setFlags(int flags) {
		Integer oldValue = this.flags;
		this.flags = flags;
		firePropertyChange("flags", oldValue, flags);
	}

	/**
	 * @return the m_ sequence
	 */
	public int getSequence() {
		return sequence;
	}
	
	/**
	 * Sets the m_ sequence.
	 * 
	 * @param sequence the m_ sequence to set
	 */
	public void setSequence(int sequence) {
		Integer oldValue = this.sequence;
		this.sequence = sequence;
		firePropertyChange("sequence", oldValue, sequence);
	}

	/**
	 * @return the category
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(int category) {
		Integer oldValue = this.category;
		this.category = category;
		firePropertyChange("category", oldValue, category);
	}

	/**
	 * @return the kind
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(int kind) {
		Integer oldValue = this.kind;
		this.kind = kind;
		firePropertyChange("kind", oldValue, kind);
	}

	/**
	 * Gets the m_ name.
	 * 
	 * @return the m_ name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the m_ name.
	 * 
	 * @param name the m_ name to set
	 */
	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		firePropertyChange("name", oldValue, name);
	}
		
	/**
	 * Gets the items.
	 * 
	 * @return the items
	 */
	public List<RunModeItemEntity> getItems() {
		return items;
	}
	
	/**
	 * Sets the items.
	 * 
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<RunModeItemEntity> items) {
		List oldValue = this.items;
		this.items = items;
		firePropertyChange("items", oldValue, items);
	}

	// Returns false if any item lacks an item id, and changes nothing in that case; otherwise it
	// renumbers the items and resets flags through confirm().
	public boolean getValid() {
		boolean valid = true;
		for (RunModeItemEntity e : items) {
			if (e.getItemId() == null) {
				valid = false;
				break;
			}
		}
		if (valid) {
			confirm();
		}
		return valid;
	}
	
	/**
	 * Assigns group, sub, loop and fragment numbers to the items and
	 * sets the flags to 1 if any item is flagged, else 0.
	 */
	public void confirm() {
		Set<String> itemsSet = new HashSet<String>();
		
		// These start values give the first item 0 at every level.
		String preGroupType = "";
		String preKind = "";
		String preItem = "";
		int preGroup = -1;
		int preSub = -1;
		int preLoop = -1;
		int preFrag = -1; 
		int curGroup = 0;
		int curSub = 0;
		int curLoop = 0;
		int curFrag = 0;
				
		boolean valid = false;
		
		// Items are walked in list order. Group type, kind and item id are compared with equals,
		// so none of them may be null.
		for (RunModeItemEntity item : items) {
			if (item.getFlags() == 1) {
				valid = true;
			}
			String curGroupType = item.getGroupType();
			// A new group type opens the next group and restarts the sub, loop and fragment counts
			// at 0.
			if (!curGroupType.equals(preGroupType)) {
				curGroup = preGroup + 1;
				preSub = -1;
				preLoop = -1;
				preFrag = -1;
				curSub = 0;
				curLoop = 0;
				curFrag = 0;
				itemsSet.clear();
			}
			String curKind = item.getKind();
			// A kind of "sep" opens the next sub-group and restarts the loop and fragment counts.
			if (curKind.equals("sep")) {
				curSub = preSub + 1;
				preLoop = -1;
				preFrag = -1;
				curLoop = 0;
				curFrag = 0;
				itemsSet.clear();
			}
			String curItem = item.getItemId();
			// A change of kind, or an item id of "sep", opens the next loop group.
			if (!curKind.equals(preKind) || curItem.equals("sep")) {
				curLoop = preLoop + 1;
				preFrag = -1;
				curFrag = 0;
				itemsSet.clear();
			}
			boolean hasItem = itemsSet.contains(curItem);
			// A new fragment starts after a "sep" item, or when an id differs from the one just
			// before it and was already seen in this fragment. Example: ids A, B, A, A in one loop
			// group give fragments 0, 0, 1, 1.
			if (preItem.equals("sep")) {
				curFrag = preFrag + 1;
				itemsSet.clear();
			} else if (!curItem.equals(preItem) && hasItem) {
				curFrag = preFrag + 1;
				itemsSet.clear();
			}
			item.setGroupNum(curGroup);
			item.setSubGroup(curSub);
			item.setLoopGroup(curLoop);
			item.setFragGroup(curFrag);
			itemsSet.add(curItem);
			preGroup = curGroup;
			preSub = curSub;
			preLoop = curLoop;
			preFrag = curFrag;
			preGroupType = curGroupType;
			preKind = curKind;
			preItem = curItem;
		}
		// UserValidRunModesQuery only selects modes whose flags is 1.
		if (valid) {
			flags = 1;
		} else {
			flags = 0;
		}
		
	}
	
	

	
}
