/*
 * Contract that reports a locale string and maps an input string two ways, through getNormal and
 * getSpell.
 */
package com.zentetor.analysis;

public abstract interface INormalizer
{
      public abstract String getLocale();

      public abstract String getNormal(String input);

      public abstract String getSpell(String input);
}
