/*
 * Ordered store of ITextItem objects, held as four parallel lists (items, ids, start times and end
 * times) that every mutator updates at the same index. Time lookups binary-search the start times,
 * so they need items added in ascending start order; nothing here sorts them. Mutators synchronize
 * on the model, while readers do not.
 */
package com.zentetor.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextModel implements ITextModel
{
  private List items = new ArrayList();

  private List ids = new ArrayList();

  private List startTimes = new ArrayList();
  private List endTimes = new ArrayList();

  private int mode;
  /**
   * Mirrors items.size() and is refreshed by add and remove.
   */
  private int count = 0;

  public final synchronized void add(ITextItem item)
  {
    String id = item.getId();

    int start = item.getStartTime();
    int end = item.getEndTime();

    this.items.add(item);
    this.ids.add(id);

    this.startTimes.add(Integer.valueOf(start));
    this.endTimes.add(Integer.valueOf(end));

    this.count = this.items.size();
  }

  public final synchronized void add(ITextItem item, int index)
  {
    String id = item.getId();
    int start = item.getStartTime();
    int end = item.getEndTime();

    // items is changed first, so an out-of-range index throws before the other lists change.
    this.items.add(index, item);
    this.ids.add(index, id);
    this.startTimes.add(index, Integer.valueOf(start));
    this.endTimes.add(index, Integer.valueOf(end));
    this.count = this.items.size();
  }

  public final ITextItem get(int index)
  {
    try
    {
      return (ITextItem)this.items.get(index);
    }
    catch (Exception ex) {
    }
    // Reached when the index is out of range.
    return null;
  }

  public final int indexOf(ITextItem item)
  {
    return this.items.indexOf(item);
  }

  public final ITextItem search(int time)
  {
    int findIndex = -1;

    findIndex = Collections.binarySearch(this.startTimes, Integer.valueOf(time));
    try
    {
      if (findIndex >= 0)
        return (ITextItem)this.items.get(findIndex);
      // This is the insertion point. With starts 0, 1000, 2500 and ends 900, 2000, 3000, time 1500
      // gives -3 and so index 2; item 1 ends at 2000, which is above 1500, so item 1 is returned.
      // Time 2200 returns null.
      int index = -findIndex - 1;
      if (index == 0) return null;
      if (index <= 0) return null;
      ITextItem findItem = (ITextItem)this.items.get(index - 1);
      int endTime = findItem.getEndTime();
      if (endTime > time) return findItem;
    }
    catch (Exception ex) {
    }
    return null;
  }
  
  public final ITextItem searchNext(int time)
  {
    int findIndex = -1;

    //先找出字幕
    findIndex = Collections.binarySearch(this.startTimes, Integer.valueOf(time));
    
    try
    {
      if (findIndex >= 0)
        return (ITextItem)this.items.get(findIndex);
      int index = -findIndex - 1;
      // Before the first start, the first item is returned; on an empty model get throws and the
      // outer catch yields null.
      if (index == 0) return (ITextItem)this.items.get(0);
      if (index <= 0) return null;
      ITextItem findItem = (ITextItem)this.items.get(index - 1);
      int endTime = findItem.getEndTime();
      if (endTime > time) return findItem;
      //如果了字幕的结束时间早于确定的时间，再去找接近开始时间的较晚的字幕
      ITextItem findItem2 = null;
      try
      {
        // In a gap, this takes the next item by start time: with the search example data, time
        // 2200 gives item 2, which starts at 2500.
        findItem2 = (ITextItem)this.items.get(index);
      }
      catch (Exception ex2){
    	  
      }
      //如果已经是最后一个字幕
      if(findItem2==null){
    	  // Past the last item, get(index) threw, so the last item is returned; for example, time
    	  // 3500 gives item 2.
    	  findItem2 = (ITextItem)this.items.get(count-1);
      }
      return findItem2;
    }
    catch (Exception ex) {
    }
    return null;
  }

  public final int binarySearchByTime(int time)
  {
    int findIndex = -1;

    findIndex = Collections.binarySearch(this.startTimes, Integer.valueOf(time));
    try
    {
      if (findIndex >= 0)
        return findIndex;
      int index = -findIndex - 1;
      if (index == 0) return -1;
      if (index <= 0) return -1;
      ITextItem findItem = (ITextItem)this.items.get(index - 1);
      int endTime = findItem.getEndTime();
      if (endTime > time) return index - 1;
      // In a gap, the insertion point is encoded as in Collections.binarySearch, so time 2200
      // returns -3; the -1 returned before the first start matches that encoding for insertion
      // point 0.
      return -index - 1;
    }
    catch (Exception ex) {
    }
    return -1;
  }

  /**
   * Ids are kept in time order, not String order, so they are scanned in turn; -1 when absent.
   */
  public final int binarySearchById(String id)
  {
    return this.ids.indexOf(id);
  }

  public final int size()
  {
    return this.count;
  }

  public final int getMode()
  {
    return this.mode;
  }

  public final synchronized void remove(int index)
  {
    try
    {
      // items is removed first, so a bad index throws before any list changes and all four lists
      // stay intact.
      this.items.remove(index);
      this.ids.remove(index);

      this.startTimes.remove(index);
      this.endTimes.remove(index);
      this.count = this.items.size();
    } catch (Exception ex) {
    }
  }

  public final synchronized void set(int index, ITextItem item)
  {
    try
    {
      // The count is unchanged; a bad index fails on items before the other lists are touched.
      this.items.set(index, item);
      this.ids.set(index, item.getId());
      this.startTimes.set(index, Integer.valueOf(item.getStartTime()));
      this.endTimes.set(index, Integer.valueOf(item.getEndTime()));
    } catch (Exception ex) {
    }
  }
  
  public final void setMode(int mode) {
    this.mode = mode;
  }
}
