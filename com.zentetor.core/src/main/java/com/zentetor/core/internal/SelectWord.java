/*
 * Turns a selected piece of text into one normalized word: the English tokenizer extracts a word,
 * which the English normalizer then reduces. One shared instance is created eagerly and returned
 * by getDefault.
 */
package com.zentetor.core.internal;

import com.zentetor.analysis.INormalizer;
import com.zentetor.analysis.ITokenizer;
import com.zentetor.analysis.normalizers.EnNormalizer;
import com.zentetor.analysis.tokenizers.EnTokenizer;
import com.zentetor.core.ISelectWord;

public class SelectWord implements ISelectWord {
  private ITokenizer tokenizer = new EnTokenizer();
  private INormalizer normalizer = new EnNormalizer();

  private static SelectWord instance = new SelectWord();

  private SelectWord() {
    instance = this;
  }

  public static synchronized SelectWord getDefault() {
    return instance;
  }
  /**
   * Gets select word.
   * @param wordSrc Word source.
   * @return Word.
   */
  public synchronized String getSelectWord(String wordSrc) {
    String s = this.tokenizer.getWord(wordSrc);
    // A null from the tokenizer is returned unchanged, skipping normalization.
    if (s != null) {
      s = this.normalizer.getNormal(s);
    }
    return s;
  }
}
