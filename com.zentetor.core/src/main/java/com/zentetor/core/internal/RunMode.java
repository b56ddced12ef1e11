/*
 * Wraps a run mode entity and turns its flat item list into a tree of groups, sub groups, loop
 * groups and frag groups that hold run mode items. The constructor builds the tree once. The id,
 * category, kind and name getters read straight from the entity. getRunModeGroups returns the
 * built list itself, not a copy, so changes a caller makes to it show in this object.
 */
package com.zentetor.core.internal;

import com.zentetor.core.IRunMode;
import com.zentetor.core.IRunModeFragGroup;
import com.zentetor.core.IRunModeGroup;
import com.zentetor.core.IRunModeLoopGroup;
import com.zentetor.core.IRunModeSubGroup;
import com.zentetor.entity.RunModeEntity;
import com.zentetor.entity.RunModeItemEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RunMode.
 */
public class RunMode implements IRunMode {
  private RunModeEntity entity;
  /**
   * Filled only by build during construction; top-level groups appear in entity item order.
   */
  private List runModeGroups = new ArrayList();
  /**
   * Constructor.
   * @param entity RunMode entity.
   */
  public RunMode(RunModeEntity entity) {
    this.entity = entity;
    // Must follow the entity assignment, since build reads the entity's id and items.
    this.build();
  }
  /**
   * Gets id.
   */
  public int getModeId() {
    return entity.getId();
  }
  /**
   * Gets category.
   */
  public int getCategory() {
    return entity.getCategory();
  }
  /**
   * Gets kind.
   */
  public int getKind() {
    return entity.getKind();
  }
  /**
   * Gets name.
   */
  public String getName() {
    return entity.getName();
  }
  /**
   * Gets run mode groups.
   */
  public List getRunModeGroups() {
    return this.runModeGroups;
  }
  /**
   * Converts to string.
   * @return String.
   */
  public String toString() {
    return entity.getName();
  }
  /**
   * Builds the group tree from the entity items, then prunes items whose
   * flags are not 1 and any groups left empty.
   */
  private void build() {
    // Starting at -1 makes the first item open a node at every level, unless one of its numbers is
    // itself -1.
    int preGroup = -1;
    int preSubGroup = -1;
    int preLoopGroup = -1;
    int preFragGroup = -1;

    RunModeGroup runModeGroup = null;
    RunModeSubGroup runModeSubGroup = null;
    RunModeLoopGroup runModeLoopGroup = null;
    RunModeFragGroup runModeFragGroup = null;
    for (RunModeItemEntity itemEntity : this.entity.getItems()) {
      int group = itemEntity.getGroupNum();
      int subGroup = itemEntity.getSubGroup();
      int loopGroup = itemEntity.getLoopGroup();
      int fragGroup = itemEntity.getFragGroup();

      // A node opens only when the number differs from the previous item's, so items must arrive
      // sorted; group numbers 1, 2, 1 give three groups, not two.
      if (group != preGroup) {
        preGroup = group;
        // Resetting the lower levels makes a new group open fresh sub, loop and frag groups even
        // when their numbers repeat, e.g. group 1 sub 1 followed by group 2 sub 1.
        preSubGroup = -1;
        preLoopGroup = -1;
        preFragGroup = -1;

        runModeGroup = new RunModeGroup(this.entity.getId(), group);
        // The type comes from the first item of the group; later items' group types are not read
        // here.
        runModeGroup.setType(itemEntity.getGroupType());
        this.runModeGroups.add(runModeGroup);
      }
      if (subGroup != preSubGroup) {
        preSubGroup = subGroup;
        preLoopGroup = -1;
        preFragGroup = -1;

        runModeSubGroup = new RunModeSubGroup(group, subGroup);
        runModeGroup.getSubGroups().add(runModeSubGroup);
      }
      if (loopGroup != preLoopGroup) {
        preLoopGroup = loopGroup;
        preFragGroup = -1;

        runModeLoopGroup = new RunModeLoopGroup(subGroup, loopGroup);
        // The kind likewise comes from the first item of each loop group.
        runModeLoopGroup.setKind(itemEntity.getKind());
        runModeSubGroup.getLoopGroups().add(runModeLoopGroup);
      }
      if (fragGroup != preFragGroup) {
        preFragGroup = fragGroup;

        runModeFragGroup = new RunModeFragGroup(loopGroup, fragGroup);
        runModeLoopGroup.getFragGroups().add(runModeFragGroup);
      }

      // Every item is attached here, including those pruned below.
      RunModeItem runModeItem = new RunModeItem(itemEntity);
      runModeFragGroup.getItems().add(runModeItem);
    }

    // Pruning runs bottom-up through Iterator.remove, which allows removal while iterating.
    Iterator it = this.runModeGroups.iterator();
    while (it.hasNext()) {
      IRunModeGroup group = (IRunModeGroup)it.next();
      List subList = group.getSubGroups();
      Iterator subIt = subList.iterator();
      while (subIt.hasNext()) {
        IRunModeSubGroup subGroup = (IRunModeSubGroup)subIt.next();
        List loopList = subGroup.getLoopGroups();
        Iterator loopIt = loopList.iterator();
        while (loopIt.hasNext()) {
          IRunModeLoopGroup loopGroup = (IRunModeLoopGroup)loopIt.next();
          List fragList = loopGroup.getFragGroups();
          Iterator fragIt = fragList.iterator();
          while (fragIt.hasNext()) {
            IRunModeFragGroup fragGroup = (IRunModeFragGroup)fragIt.next();
            List itemList = fragGroup.getItems();
            Iterator itemIt = itemList.iterator();
            while (itemIt.hasNext()) {
              RunModeItem item = (RunModeItem)itemIt.next();
              int flags = item.getFlags();
              // Only items whose flags equal exactly 1 survive; flags 0 or 3 are dropped.
              if (flags != 1) {
                itemIt.remove();
              }
            }
            // Each level is tested after its children are pruned, so a group whose items all lack
            // flags 1 disappears all the way up.
            if (itemList.size() == 0) fragIt.remove();
          }
          if (fragList.size() == 0) loopIt.remove();
        }
        if (loopList.size() == 0) subIt.remove();
      }
      if (subList.size() == 0) it.remove();
    }
  }
}
