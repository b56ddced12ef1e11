/*
 * Splits the first target text of a text item into tokens with an English tokenizer and remembers
 * the last five results, so asking again for a recent item skips tokenizing. Two lists hold items
 * and token arrays at matching indexes, and one lock guards both.
 */
package com.zentetor.core.internal;

import com.zentetor.analysis.ITokenizer;
import com.zentetor.analysis.tokenizers.EnTokenizer;
import com.zentetor.core.ITokenProvider;
import com.zentetor.text.ITextItem;

import java.util.ArrayList;
import java.util.List;

public final  class TokenProvider implements
		ITokenProvider {
	private final static int cacheSize=5;
	private List tokensCache=new ArrayList(cacheSize);
	private List itemsCache=new ArrayList(cacheSize);
	private ITokenizer tokenizer=new EnTokenizer();
	private Object lock=new Object();
	
	// tokenizes the item and keeps only the most recent results
	private String[] tokenizeAndCache(ITextItem item)
	{		
	    // Only target text 0 is tokenized, so items that differ only in their other texts give the
	    // same tokens.
	    String text=item.getTargetText(0);
	    String[] tokens=tokenizer.tokenize(text);
		// A null result is returned but not cached, so the same item is tokenized again on the
		// next request.
		if(tokens!=null)
		{
			synchronized(lock)
			{
				tokensCache.add(tokens);				
				itemsCache.add(item);		
				// When a sixth entry arrives, index 0 (the oldest) is removed from both lists so
				// they stay aligned. For example, after items A to F, A is gone and B to F remain.
				if(itemsCache.size()>cacheSize)
				{
					tokensCache.remove(0);		
					itemsCache.remove(0);		
				}
			}
		}
		return tokens;		
	}
	
	public final String[] getTokens(ITextItem item) {
		int i;
		synchronized(lock)
		{
			// indexOf uses equals, and the lock is released before tokenizing. Two threads that
			// miss on the same item may both tokenize it and add it twice.
			if((i=itemsCache.indexOf(item))!=-1)
			{
				return (String[])tokensCache.get(i);						
			}
		}
		return tokenizeAndCache(item);
	}
}
