/*
 * A span of media time with a type code and an optional text item; in Fragment, length is end
 * minus start rather than a stored value.
 */
package com.zentetor.director;

import com.zentetor.text.ITextItem;

public interface IFragment{

    public void setType(int type);
    public int getType();
    public void setStartTime(int startTime);
    public int getStartTime();
    public void setEndTime(int endTime);
    public int getEndTime();
    public void setLength(int length);
    public int getLength();
    public void setTextItem(ITextItem item);
    public ITextItem getTextItem();

}
