/*
 * Cuts the span between a start and end time into fragments, stepping forward or backward from a
 * given time and using the text model's items.
 */
package com.zentetor.director;

import com.zentetor.text.ITextModel;

public interface IFragmentProvider {

    public void setTextModel(ITextModel model);
    public ITextModel getTextModel();
    public void setStartTime(int startTime);
    public int getStartTime();
    public void setEndTime(int endTime);
    public int getEndTime();
    public IFragment next(int time);
    public IFragment previous(int time);
}
