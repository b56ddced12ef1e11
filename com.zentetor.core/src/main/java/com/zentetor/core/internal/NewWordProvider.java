package com.zentetor.core.internal;

import com.zentetor.analysis.INormalizer;
import com.zentetor.analysis.normalizers.EnNormalizer;
import com.zentetor.core.INewWordProvider;
import com.zentetor.core.ITokenProvider;
import com.zentetor.text.ITextItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * New word provider.
 */

public final class NewWordProvider implements INewWordProvider {
  /**
   * The three lists are parallel: index i in each refers to the same text item. At most five items
   * are cached.
   */
  private final List itemWords = new ArrayList(5);
  /**
   * Lowercased forms of every token seen in the item, known or not, so a word marked unknown later
   * can be re-added.
   */
  private final List itemWordSets = new ArrayList(5);
  private final List items = new ArrayList(5);
  private final Object lock = new Object();
  private INormalizer normalizer = new EnNormalizer();
  private ITokenProvider tokenProvider = new TokenProvider();
  private UserWord userWord = UserWord.getDefault();

  /**
   * Analyzes new word of the text item.
   * @param item TextItem
   * @return Words text.
   */
  private String[] analyze(ITextItem item) {
    String[] words = tokenProvider.getTokens(item);
    ItemNewWord itemWord = new ItemNewWord();
    Set wordSet = new HashSet();

    if (words != null) {
      for (String word : words) {
        // Skips a token whose lowercase form is already a new word for this item.
        if (itemWord.newLowerWords.contains(word.toLowerCase())) continue;

        // Known words are recorded in wordSet but never handed out.
        if (userWord.isKnownWord(word)) {
          wordSet.add(word.toLowerCase());
          continue;
        }
        // The normalized form is checked again, so an inflected token counts as known when its
        // base form is known.
        String normalWord = normalizer.getNormal(word);
        if (itemWord.newLowerWords.contains(normalWord.toLowerCase())) continue;
        if (userWord.isKnownWord(normalWord)) {
          wordSet.add(normalWord.toLowerCase());
          continue;
        }
        itemWord.add(normalWord);
        wordSet.add(normalWord.toLowerCase());
      }
    }
    // The three lists are changed together under one lock so their indexes stay aligned.
    synchronized (lock) {
      this.itemWords.add(itemWord);
      this.itemWordSets.add(wordSet);
      this.items.add(item);
      // Evicts the oldest item once a sixth is added, keeping the lists at five entries.
      if (this.items.size() > 5) {
        this.itemWords.remove(0);
        this.itemWordSets.remove(0);
        this.items.remove(0);
      }
    }
    // A null token array still caches the item with no new words, but the caller gets null.
    if (words == null) return null;
    return (String[]) itemWord.newWords.toArray(new String[0]);
  }
  /**
   * Gets next new word in the item.
   * @param item TextItem.
   * @return Next new word.
   */
  public final String getNextNewWord(ITextItem item) {
    try {
      int itemIndex = this.items.indexOf(item);
      if (itemIndex == -1) {
        // On a cache miss the item is analyzed and cached, and then looked up again.
        this.analyze(item);
      }
      ItemNewWord itemWord;
      // The lookup and the read share the lock, so an eviction between them can't shift the index.
      synchronized (lock) {
        itemIndex = this.items.indexOf(item);
        if (itemIndex == -1) return null;
        itemWord = (ItemNewWord) this.itemWords.get(itemIndex);
      }
      int count = itemWord.newWords.size();
      if (itemWord.curIndex >= count) return null;
      // Post-increment advances the cursor. Once every word has been returned this gives null
      // until resetNewWord is called.
      return (String) itemWord.newWords.get(itemWord.curIndex++);
    } catch (Exception ex) {
      // Any failure is reported as no further word.
      return null;
    }
  }
  /**
   * Resets new words.
   * @param item TextItem.
   */
  public final void resetNewWord(ITextItem item) {
    try {
      synchronized (lock) {
        int itemIndex = this.items.indexOf(item);
        // An item that is not cached is left alone and is not analyzed.
        if (itemIndex == -1) return;
        ItemNewWord itemWord = (ItemNewWord) this.itemWords.get(itemIndex);
        itemWord.curIndex = 0;
      }
    } catch (Exception ex) {
      return;
    }
  }
  /**
   * Determines whether there any new word in the item.
   * @param item TextItem.
   * @return True if there new word; otherwise return false.
   */
  public final boolean hasNewWord(ITextItem item) {
    try {
      int itemIndex = this.items.indexOf(item);
      if (itemIndex == -1) {
        this.analyze(item);
      }
      ItemNewWord itemWord;
      synchronized (lock) {
        itemIndex = this.items.indexOf(item);
        if (itemIndex == -1) return false;
        itemWord = (ItemNewWord) this.itemWords.get(itemIndex);
      }
      int count = itemWord.newWords.size();
      if (count > 0) return true;
      return false;
    } catch (Exception ex) {
      return false;
    }
  }
  /**
   * Gets new words in the item.
   * @param item TextItem.
   * @return New words.
   */
  public final String[] getNewWords(ITextItem item) {
    synchronized (lock) {
      int itemIndex = this.items.indexOf(item);
      if (itemIndex != -1) {
        ItemNewWord itemWord = (ItemNewWord) this.itemWords.get(itemIndex);
        return (String[]) itemWord.newWords.toArray(new String[0]);
      }
    }
    // On a cache miss the item is analyzed and cached. The result is null if the token provider
    // returned null.
    return this.analyze(item);
  }
  /**
   * State changed.
   * @param word Word.
   * @param isKnownWord Is known word.
   */
  public final void stateChanged(String word, boolean isKnownWord) {
    // A word that becomes known is dropped from every cached item. ItemNewWord.remove keeps each
    // cursor on the next word not yet returned.
    if (isKnownWord) {
      int count = this.itemWords.size();
      for (int ix = 0; ix < count; ix++) {
        try {
          ItemNewWord itemWord = (ItemNewWord) this.itemWords.get(ix);
          itemWord.remove(word);
        } catch (Exception ex) {
        }
      }
    }
    if (!isKnownWord) {
      int count = this.itemWordSets.size();
      for (int ix = 0; ix < count; ix++) {
        try {
          Set wordSet = (Set) this.itemWordSets.get(ix);
          // A word that becomes unknown is re-added, at the end, only to items whose tokens
          // included it. The match is on its lowercase form.
          if (wordSet.contains(word.toLowerCase())) {
            ItemNewWord itemWord = (ItemNewWord) this.itemWords.get(ix);
            itemWord.add(word);
          }
        } catch (Exception ex) {
        }
      }
    }
  }
  /**
   * Gets token provider.
   * @return Token provider.
   */
  public final ITokenProvider getTokenProvider() {
    return this.tokenProvider;
  }
  /**
   * Sets token provider.
   * @param tokenizer TokenProvider.
   */
  public final void setTokenProvider(ITokenProvider tokenizer) {
    this.tokenProvider = tokenizer;
  }
  /**
   * Gets normalizer.
   * @return Normalizer.
   */
  public final INormalizer getNormalizer() {
    return this.normalizer;
  }
  /**
   * Sets normalizer.
   * @param normalizer Normalizer.
   */
  public final void setNormalizer(INormalizer normalizer) {
    this.normalizer = normalizer;
  }
}
