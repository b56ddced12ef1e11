package com.zentetor.analysis.tokenizers;

import com.zentetor.analysis.ITokenizer;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

/**
 * English tokenizer, using database entity framework
 */
public class EnTokenizer implements ITokenizer
{
	/* database entity framework related */
	private static EntityManagerFactory emf = EntityPlugin.getDefault().getEntityManagerFactory();
	/**
	 * One entity manager and three named queries per instance. The queries are reused on every
	 * call, with their parameters rebound each time.
	 */
	private EntityManager em = emf.createEntityManager();
	private Query startQuery = em.createNamedQuery("StartQuery");
	private Query matchQuery = em.createNamedQuery("MatchQuery");
	private Query mwItemQuery = em.createNamedQuery("MwItemQuery");
	
	/*
	 *  local language (locale) of English tokenizer
	 */
	private static String localeEn = "en";
	public String getLocale()
	{
		return localeEn;
	}
	
	/*
	 *  separator used in English
	 */
	private static String separatorEn = " ";

	/*
	 * tokenize a phrase into words, each multi-word phrase (MWP) found
	 * is added after its words
	 * 
	 * (non-Javadoc)
	 * @see com.zentetor.analysis.ITokenizer#tokenize(java.lang.String)
	 */
	@Override
	public String[] tokenize(String input)
	{
		// Each word is output in order. When a phrase starts at a word, the phrase's following
		// words come next, then the item returned by getMwe.
		List<String> splitList = Arrays.asList(normalize(input));
		int size = splitList.size();
		int loops = size - 1;
		// Marks words already output as part of a phrase, so later iterations skip them.
		boolean[] processed = new boolean[size];
		
		List<String> outputList = new ArrayList<String>(size);
		
		boolean bitMwe;
		boolean isMwe;
		int curPattern;
		String part;
		String partMwe = null;
		String pattern = null;
		String patternPre;
		String patternPost;
		String matchStr;
		for (int i=0; i<size; i++)
		{
			if (processed[i] == false)
			{	
				// Fresh for each start word. Only matched words are copied into processed, and
				// only when getMwe finds an item.
				boolean[] tempProcessed = new boolean[size];
				part = splitList.get(i);
				matchStr = part;
				
				// check whether any multi-word phrase starts with this word
				bitMwe = isMweBit(matchStr);
				if (bitMwe && i < size - 1)
				{
					// test each step use pattern with each word in between
					curPattern = i;
					// Extends the pattern one word at a time while the database still matches. It
					// stops at the last word, since loops is size - 1.
					do
					{	
						curPattern ++;
						// pattern still holds the previous start word's text here, but it is
						// replaced on the first step because curPattern - i == 1.
						patternPre = pattern;
						patternPost = splitList.get(curPattern);
						if (curPattern - i == 1)
							pattern = patternPost;
						else
							pattern = patternPre + separatorEn + patternPost;
						
						isMwe = isMwe(matchStr, pattern);
						if (isMwe)
						{
							tempProcessed[curPattern] = true;
						}
						
					} while ( isMwe && curPattern < loops );
					
					// step past the last word when it still matched,
					// so it is kept below
					if (isMwe)
					{
						// curPattern now points one past the last matching word. For example, with
						// i=0, words 1 and 2 matching and word 3 not, curPattern is 3.
						curPattern ++;
					}
					
					if (curPattern - i > 1)
					{
						// there must be a current pattern is matched
						// remove the un-matched pattern when the whole patterns is not all matches
						if (curPattern < size)
						{
							// Reached only after a mismatch at curPattern >= i+2, so pattern has
							// at least two words and a separator. The last, unmatched word is cut
							// off: "w1 w2 w3" becomes "w1 w2".
							int valid = pattern.lastIndexOf(separatorEn);
							pattern = pattern.substring(0, valid);
						}
						
						// there is a pattern matched with db
						partMwe = getMwe(matchStr, pattern);
					}
				}
				
				// mark current item is processed
				processed[i] = true;
				
				// do tokenize
				// process words or multi-word phrase
				if (partMwe != null)
				{
					outputList.add(part);
					// process all temporary words and MWP words
					for (int j=i+1; j<size; j++)
					{
						if (tempProcessed[j] == true)
						{
							processed[j] = tempProcessed[j];
							outputList.add(splitList.get(j));
						}
					}
					// The phrase item always comes after its words.
					outputList.add(partMwe);
				}
				else
				{
					outputList.add(part);
				}
				partMwe = null;
			}
		}
		
		if (outputList.size() > 0)
			return outputList.toArray(new String[0]);
		
		// Returns null rather than an empty array when there are no words.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zentetor.analysis.ITokenizer#getWord(java.lang.String)
	 */
	@Override
	public String getWord(String input)
	{
		// Looks only for a phrase that starts at the first word. Returns that phrase item,
		// otherwise the first word, or null when input has no words.
		List<String> splitList = Arrays.asList(normalize(input));
		int size = splitList.size();
		int loops = size - 1;
		
		boolean bitMwe;
		boolean isMwe;
		int curPattern = 0;
		String part=null;
		String partMwe=null;
		String pattern = "";
		String patternPre = "";
		String patternPost = "";
		String matchStr;
		
		if (size > 0)
		{
			boolean[] tempProcessed = new boolean[size];
			part = splitList.get(0);
			matchStr = part;
			
			// check whether any multi-word phrase starts with this word
			bitMwe = isMweBit(matchStr);
			if (bitMwe && size - 1 > 0 )
			{
				// test each step use pattern with each word in between
				do
				{	
					curPattern ++;
					patternPre = pattern;
					patternPost = splitList.get(curPattern);
					if (curPattern == 1 )
						pattern = patternPost;
					else
						pattern = patternPre + separatorEn + patternPost;
					
					isMwe = isMwe(matchStr, pattern);
					if (isMwe)
					{
						tempProcessed[curPattern] = true;
					}
					
				} while ( isMwe && curPattern < loops );
				
				// step past the last word when it still matched,
				// so it is kept below
				if (isMwe)
				{
					curPattern ++;
				}
				// True only if at least word 1 matched after the first word.
				if (curPattern > 1)
				{
					// there must be a current pattern is matched
					// remove the un-matched pattern when the whole patterns is not all matches
					if (curPattern < size)
					{
						int valid = pattern.lastIndexOf(separatorEn);
						pattern = pattern.substring(0, valid);
					}
					
					// there is a pattern matched with db
					partMwe = getMwe(matchStr, pattern);
				}
			}
		}
		
		if (partMwe != null)
			return partMwe;

		return part;
	}
	
	/*
	 * by match the first word of input check whether there are multi-word phrases (MWE)
	 * 
	 * Parameters:
	 * 		start - first string of input as String
	 * Returns:
	 * 		true or false as boolean
	 */
	private boolean isMweBit(String start)
	{
		// Binds the word and the upper bound of the range of values that start with it.
		// getSingleResult throws when there is no row or more than one, and either case is
		// treated as no phrase.
		String upper = TextUtils.upper(start);
		startQuery.setParameter(1, start).setParameter(2, upper);
		String startStr = null;
		try
		{
			startStr = (String)startQuery.getSingleResult();
		}
		catch (Exception e)
		{

		}
		
		if (startStr !=null)
			return true;
		
		return false;
	}
	
	/*
	 * check whether a multi-word phrase (MWE) in database
	 * starts with the first word and continues with the following words
	 * 
	 * Parameters:
	 * 		match - first word as String
	 * 		pat - following words as String
	 * Returns:
	 * 		true or false as boolean
	 */
	private boolean isMwe(String match, String pat )
	{
		String upper = TextUtils.upper(pat);
		matchQuery.setParameter(1, match).setParameter(2, pat).setParameter(3, upper);
		String startStr = null;
		try
		{
			startStr = (String)matchQuery.getSingleResult();
		}
		catch (Exception e)
		{

		}
		
		if (startStr !=null)
			return true;
		
		return false;
	}
	
	/*
	 * get the multi-word phrase item for the given words,
	 * the following words are looked up with a suffix of "."
	 * 
	 * Parameters:
	 * 		match - first word as String
	 * 		pat - following words as String
	 * Returns:
	 * 		multi-word phrase item as String, or null
	 */
	private String getMwe(String match, String pat )
	{
		mwItemQuery.setParameter(1, match);
		// Stored items are looked up with a trailing dot, e.g. "take off" becomes "take off.".
		if (pat.charAt(pat.length()-1) != '.')
			pat += '.';
		mwItemQuery.setParameter(2, pat);
		String wmItem=null;
		try
		{
			wmItem = (String)mwItemQuery.getSingleResult();
		}
		catch (Exception e)
		{

		}
		
		return wmItem;
	}
	
	/*
	 * normalize input to be array of words
	 * 
	 * Parameters:
	 * 		input - string to be normalized as String
	 * Returns:
	 * 		normalized words as String array
	 */
	private String[] normalize(String input)
	{
		if (input == null)
			return new String[0];
		
		if (input.trim().length() == 0)
			return new String[0];
		
		// replace quote mark exclude regular sounds
		StringBuffer strBufQuot = new StringBuffer();
		// Hides the apostrophes of contractions that are followed by a comma, space, dot or '!' as
		// "@quot", so they survive the non-letter stripping below.
		Matcher matcher = Pattern.compile("'([mMsSdDtT]|(re|RE|ve|VE|in|IN|clock|CLOCK|mon|MON|ll|LL))(,| |\\.|!)").matcher(input);
		while (matcher.find())
		{
			String text = matcher.group().replace("'", "@quot");
			matcher.appendReplacement(strBufQuot, text);
		}
		matcher.appendTail(strBufQuot);
		
		// replace dot after a character
		matcher = Pattern.compile("[a-zA-Z]\\.").matcher(strBufQuot);
		StringBuffer strBufDot = new StringBuffer();
		while (matcher.find())
		{
			String text = matcher.group().replace(".", "@dot");
			matcher.appendReplacement(strBufDot, text);
		}
		matcher.appendTail(strBufDot);
		// replace unwanted character by separator
		String normal = strBufDot.toString().replaceAll("[^a-zA-Z@]", separatorEn);
		// restore quote mark and dot mark, replace remaining "@" by separator
		normal = normal.replaceAll("@quot","'").replaceAll("@dot",".").replaceAll("@", separatorEn);
		// Collapses runs of spaces so split yields no empty words between separators.
		while (normal.indexOf( "  ") != -1) {
			normal = normal.replaceAll("  ", " ");
		}
		// Input with no letters, e.g. "!!", arrives here empty and splits into one empty word.
		normal = normal.trim();
		
		// convert to array
		return normal.split(separatorEn);
	}

}
