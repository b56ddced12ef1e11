package com.zentetor.core.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * New words of one item in first-seen order. It also holds a parallel lowercase list for
 * case-insensitive lookup and a cursor into newWords.
 */
final class ItemNewWord {
  public List newWords = new ArrayList();
  public List newLowerWords = new ArrayList();
  public int curIndex = 0;
  /**
   * Adds new word.
   * @param word Word.
   */
  public final void add(String word) {
    String match = word.toLowerCase();
    // Duplicates are ignored regardless of case, and the first spelling is kept.
    if (this.newLowerWords.contains(match)) {
      return;
    }
    this.newWords.add(word);
    this.newLowerWords.add(match);
  }
  /**
   * Removes new word.
   * @param word Word.
   */
  public final void remove(String word) {
    int index = this.newLowerWords.indexOf(word.toLowerCase());
    if (index == -1) return;
    // Only words already handed out shift the cursor back.
    if (this.curIndex > index) {
      this.curIndex--;
    }
    this.newWords.remove(index);
    this.newLowerWords.remove(index);
  }
}
