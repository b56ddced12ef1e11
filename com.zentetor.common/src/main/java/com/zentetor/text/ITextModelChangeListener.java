/*
 * Callback told of a change, receiving the ITextModel and an int state code.
 */
package com.zentetor.text;

public abstract interface ITextModelChangeListener
{
  public abstract void textModelChange(ITextModel textModel, int modelState);
}
