/*
 * Contract that reports a locale string, splits input into a String array, and maps input to a
 * single string through getWord.
 */
package com.zentetor.analysis;

public abstract interface ITokenizer
{
      public abstract String getLocale();

      public abstract String[] tokenize(String input);

      public abstract String getWord(String input);
}
