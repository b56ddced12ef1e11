/*
 * Declares six lookups keyed by a word, answered with strings, a flag, a string array or an int.
 */
package com.zentetor.translation;

public interface IDict {
    String getWordXml(String word);

    String hasWord(String word);

    boolean hasSimilar(String word);

    String getSimilar(String word);

    String[] getHints(String word);

    int getCategory(String word);
}
