/*
 * Cuts the span from startTime to endTime into fragments, walking forward with next or backward
 * with previous. If there is a text model, a binary search finds the nearest item. The fragment
 * snaps to that item (AV_TEXT) when it lies within snapThreshold, covers only the gap up to it
 * when it is nearer than maxLength, and otherwise is a maxLength-long AV_ONLY piece clipped to the
 * bounds. endTime starts at 0, so next returns null for any non-negative time until setEndTime is
 * called.
 */
package com.zentetor.director.internal;

import static com.zentetor.director.DirectorContants.FRAGMENT_AV_ONLY;
import static com.zentetor.director.DirectorContants.FRAGMENT_AV_TEXT;

import com.zentetor.director.IFragment;
import com.zentetor.director.IFragmentProvider;
import com.zentetor.text.ITextItem;
import com.zentetor.text.ITextModel;

public final class FragmentProvider implements IFragmentProvider {
    private int startTime;
    private int endTime;
    private int maxLength;
    private int snapThreshold;
    private ITextModel textModel;
    private boolean hasTextModel;
    public FragmentProvider() {
        startTime = 0;
        // Times are in the same unit as the items' times; 15000 and 2000 are fixed here and have
        // no setters.
        maxLength = 15000;
        snapThreshold = 2000;
    }

    public final int getEndTime() {
        return endTime;
    }

    public final int getStartTime() {
        return startTime;
    }

    public final ITextModel getTextModel() {
        return textModel;
    }

    public final synchronized void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final synchronized void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final synchronized void setTextModel(ITextModel textModel) {
        if(textModel != null) {
            this.textModel = textModel;
            this.hasTextModel = true;
        } else {
            this.textModel = null;
            this.hasTextModel = false;
        }
    }

    public final synchronized IFragment next(int time) {
        IFragment fragment = null;
        int index = 0;
        ITextItem item = null;
        // At or past the end there is nothing left to cut, so callers stop on null.
        if(time >= endTime)
            return null;

        if(hasTextModel) {
            // A negative result is treated as -(insertion point) - 1; the first item at or after
            // that point is used only if the point is inside the model, otherwise item stays null.
            index = textModel.binarySearchByTime(time);
            if(index >= 0)
                item = textModel.get(index);
            else if((index = -index - 1) <= textModel.size() - 1) // insertion point
                item = textModel.get(index);
        }

        if(item != null) { //match the first sub
            int sTime = item.getStartTime();
            // Example: at time 10000, an item starting at 30000 is at least 15000 away, so the
            // fragment is 10000 to 25000, or less if endTime is earlier.
            if(sTime >= time + maxLength) {// match the gap cut
                int tTime = time + maxLength;
                if(tTime > endTime)
                    tTime = endTime;
                fragment = new Fragment(FRAGMENT_AV_ONLY, time, tTime);
            } else if(sTime < time + maxLength) {
                if(sTime - time <= snapThreshold) {//match the sub
                    // The fragment keeps its start at time and so includes the short lead-in gap:
                    // time 10000 and an item at 11500 of length 3000 give 10000 to 14500.
                    int tTime = time + (sTime - time) + item.getLength();
                    if(tTime > endTime)
                        tTime = endTime;
                    // The item is changed in place so that it carries its position in the model.
                    item.setIndex(index);
                    fragment = new Fragment(FRAGMENT_AV_TEXT, time, tTime, item);
                } else { //match the gap cut
                    // Ends exactly where the item starts, so the next call from that end time
                    // finds a gap of 0 and snaps to the item.
                    fragment = new Fragment(FRAGMENT_AV_ONLY, time, time + (sTime - time));
                }
            }
        }
        if(item == null) { //match the gap cut
            int tTime = time + maxLength;
            if(tTime > endTime)
                tTime = endTime;
            fragment = new Fragment(FRAGMENT_AV_ONLY, time, tTime);
        }
        return fragment;
    }

    public final synchronized IFragment previous(int time) {
        IFragment fragment = null;
        int index = 0;
        ITextItem item = null;
        // At or before the start there is nothing earlier to cut.
        if(time <= startTime)
            return null;

        if(hasTextModel) {
            index = textModel.binarySearchByTime(time);
            // Uses the item just before the hit or insertion point; a result of 0 in either form
            // leaves no earlier item.
            if(index > 0)
                item = textModel.get(index - 1);
            else if((index = -index - 1) > 0 && index <= textModel.size()) // insertion point
                item = textModel.get(index - 1);
        }

        if(item != null) { //match the first sub
            int eTime = item.getEndTime();
            if(eTime <= time - maxLength) { //match the gap cut
                int tTime = time - maxLength;
                if(tTime < startTime)
                    tTime = startTime;
                fragment = new Fragment(FRAGMENT_AV_ONLY, tTime, time);
            } else if(eTime > time - maxLength) {
                // Snaps back to the item's start, keeping the trailing gap: time 20000 and an item
                // from 15000 to 18500 give 15000 to 20000.
                if(time - eTime <= snapThreshold) { //match the sub
                    int tTime = item.getStartTime();
                    if(tTime < startTime)
                        tTime = startTime;
                    item.setIndex(index - 1);
                    fragment = new Fragment(FRAGMENT_AV_TEXT, tTime, time, item);
                } else { //match the gap cut
                    // Starts exactly at the item's end, so the next previous call from there finds
                    // a gap of 0 and snaps to the item.
                    fragment = new Fragment(FRAGMENT_AV_ONLY, time - (time - eTime), time);
                }
            }
        }
        if(item == null) { //match the gap cut
            int tTime = time - maxLength;
            if(tTime < startTime)
                tTime = startTime;
            fragment = new Fragment(FRAGMENT_AV_ONLY, tTime, time);
        }
        return fragment;
    }

}
