/*
 * Holds an input string through setInput and getInput, and exposes an ITextModel.
 */
package com.zentetor.text;

public abstract interface ITextReader {
      public abstract void setInput(String input);
      
      public abstract String getInput();
      
      public abstract ITextModel getTextModel();
}
