/*
 * Value holder for one fragment: a type code, start and end times, and an optional text item.
 * Length is not stored. getLength returns end minus start, and setLength moves the end, so start
 * 1000 with length 500 gives end 1500. Set the start before the length, or the end is computed
 * from the old start.
 */
package com.zentetor.director.internal;

import com.zentetor.director.IFragment;
import com.zentetor.text.ITextItem;

public final class Fragment implements IFragment {
    private int type;
    private int startTime;
    private int endTime;
    private ITextItem textItem;

    /**
     * Times stay 0 and the text item stays null until set; the other constructors chain here so
     * the type is always assigned.
     */
    public Fragment(int type){
        this.type = type;
    }

    public Fragment(int type, int startTime, int endTime) {
        this(type);
        this.startTime = startTime;
        this.endTime = endTime;

    }

    public Fragment(int type, ITextItem textItem) {
        this(type);
        this.textItem = textItem;
    }

    public Fragment(int type, int startTime, int endTime, ITextItem textItem) {
        this(type, startTime, endTime);
        this.textItem = textItem;
    }

    public final int getEndTime() {
        return endTime;
    }

    /**
     * Negative if end was set before start; nothing checks the order.
     */
    public final int getLength() {
        return endTime - startTime;
    }

    public final int getStartTime() {
        return startTime;
    }

    public final ITextItem getTextItem() {
        return textItem;
    }

    public final int getType() {
        return type;
    }

    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final void setLength(int length) {
        this.endTime = startTime + length;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final void setTextItem(ITextItem textItem) {
        this.textItem = textItem;
    }

    public final void setType(int type) {
        this.type = type;
    }

}
