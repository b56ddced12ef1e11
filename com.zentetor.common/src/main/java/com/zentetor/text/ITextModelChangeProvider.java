/*
 * Registers and unregisters ITextModelChangeListener instances; TextModelChangeProvider implements
 * it.
 */
package com.zentetor.text;

public abstract interface ITextModelChangeProvider
{
  public abstract void addTextModelChangeListener(ITextModelChangeListener listener);
  
  public abstract void removeTextModelChangeListener(ITextModelChangeListener listener);
}
