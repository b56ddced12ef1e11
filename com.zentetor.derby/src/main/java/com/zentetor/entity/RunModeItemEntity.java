package com.zentetor.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the RUN_MODE_ITEM database table.
 * 
 */
@Entity
@Table(name="RUN_MODE_ITEM")
@NamedQuery(name = "RunModeItemsQuery", query = "select e from RunModeItemEntity e  where e.mode = :mode order by e.sequence")
public class RunModeItemEntity extends AbstractModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	private int id;

	//bi-directional many-to-one association to RunModeEntity
	@ManyToOne
	@JoinColumn(name="MODE_ID", referencedColumnName="ID")
	private RunModeEntity mode;
	
	/**
	 * This is the sort key for RunModeItemsQuery and for RunModeEntity.items, so it fixes the
	 * order in which confirm() numbers the items.
	 */
	@Column(name="M_SEQUENCE")
	private int sequence;
	
	/**
	 * confirm() opens a new group whenever this differs from the previous item's value.
	 */
	@Column(name="GROUP_TYPE")
	private String groupType;
	
	/**
	 * In confirm(), a value of "sep" opens a new sub-group, and any change of value opens a new
	 * loop group.
	 */
	@Column(name="KIND")
	private String kind;

	/**
	 * A null id makes RunModeEntity.getValid() return false. An id of "sep" opens a new loop group
	 * in confirm(), and the item after it starts a new fragment.
	 */
	@Column(name="ITEM_ID")
	private String itemId;
	
	/**
	 * One item with 1 here is enough for confirm() to set the owning mode's flags to 1.
	 */
	@Column(name="FLAGS")
	private int flags;
	
	@Column(name="RATE")
	private int rate;
	
	@Column(name="I_COUNT")
	private int count;

	@Column(name="SILENCE")
	private int silence;
	
	/**
	 * This and the three numbers below are overwritten by RunModeEntity.confirm(); each counts
	 * from 0 within the level above it.
	 */
	@Column(name="GROUP_NUM")
	private int groupNum;
	
	@Column(name="SUB_GROUP")
	private int subGroup;
	
	@Column(name="LOOP_GROUP")
	private int loopGroup;
	
	@Column(name="FRAG_GROUP")
	private int fragGroup;
	

	public RunModeItemEntity() {
	}
	
    /**
     * Copies every column except id and mode, so the copy has id 0 and belongs to no run mode
     * until setMode is called. Fields are set directly, so no property change events fire.
     */
    public RunModeItemEntity(RunModeItemEntity entity) {
        this();
        this.sequence = entity.getSequence();
        this.groupType = entity.getGroupType();
        this.kind = entity.getKind();
        this.itemId = entity.getItemId();
        this.flags = entity.getFlags();
        this.rate = entity.getRate();
        this.count = entity.getCount();
        this.silence = entity.getSilence();
        this.groupNum = entity.getGroupNum();
        this.subGroup = entity.getSubGroup();
        this.loopGroup = entity.getLoopGroup();
        this.fragGroup = entity.getFragGroup();
    }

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
	 * @return the mode
	 */
	public RunModeEntity getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(RunModeEntity mode) {
		// Sets only this side; the mode's items list is left unchanged.
		RunModeEntity oldValue = this.mode;
		this.mode = mode;
		firePropertyChange("mode", oldValue, mode);
	}

	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		Integer oldValue = this.sequence;
		this.sequence = sequence;
		firePropertyChange("sequence", oldValue, sequence);
	}

	/**
	 * @return the groupType
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType the groupType to set
	 */
	public void setGroupType(String groupType) {
		String oldValue = this.groupType;
		this.groupType = groupType;
		firePropertyChange("groupType", oldValue, groupType);
	}

	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(String kind) {
		String oldValue = this.kind;
		this.kind = kind;
		firePropertyChange("kind", oldValue, kind);
	}

	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(String itemId) {
		String oldValue = this.itemId;
		this.itemId = itemId;
		firePropertyChange("itemId", oldValue, itemId);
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
	 * @return the rate
	 */
	public int getRate() {
		return rate;
	}

	/**
	 * @param rate the rate to set
	 */
	public void setRate(int rate) {
		Integer oldValue = this.rate;
		this.rate = rate;
		firePropertyChange("rate", oldValue, rate);
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		Integer oldValue = this.count;
		this.count = count;
		firePropertyChange("count", oldValue, count);
	}

	/**
	 * @return the silence
	 */
	public int getSilence() {
		return silence;
	}

	/**
	 * @param silence the silence to set
	 */
	public void setSilence(int silence) {
		Integer oldValue = this.silence;
		this.silence = silence;
		firePropertyChange("silence", oldValue, silence);
	}

	/**
	 * @return the groupNum
	 */
	public int getGroupNum() {
		return groupNum;
	}

	/**
	 * @param groupNum the groupNum to set
	 */
	public void setGroupNum(int groupNum) {
		Integer oldValue = this.groupNum;
		this.groupNum = groupNum;
		firePropertyChange("groupNum", oldValue, groupNum);
	}

	/**
	 * @return the subGroup
	 */
	public int getSubGroup() {
		return subGroup;
	}

	/**
	 * @param subGroup the subGroup to set
	 */
	public void setSubGroup(int subGroup) {
		Integer oldValue = this.subGroup;
		this.subGroup = subGroup;
		firePropertyChange("subGroup", oldValue, subGroup);
	}

	/**
	 * @return the loopGroup
	 */
	public int getLoopGroup() {
		return loopGroup;
	}

	/**
	 * @param loopGroup the loopGroup to set
	 */
	public void setLoopGroup(int loopGroup) {
		Integer oldValue = this.loopGroup;
		this.loopGroup = loopGroup;
		firePropertyChange("loopGroup", oldValue, loopGroup);
	}

	/**
	 * @return the fragGroup
	 */
	public int getFragGroup() {
		return fragGroup;
	}

	/**
	 * @param fragGroup the fragGroup to set
	 */
	public void setFragGroup(int fragGroup) {
		Integer oldValue = this.fragGroup;
		this.fragGroup = fragGroup;
		firePropertyChange("fragGroup", oldValue, fragGroup);
	}

	
}
