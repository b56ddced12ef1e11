package com.zentetor.analysis.normalizers;

import com.zentetor.analysis.INormalizer;
import com.zentetor.translation.DbDict.DbDict;
import com.zentetor.translation.IDict;

/**
 * English normalizer
 */
public final class EnNormalizer implements INormalizer
{
	/*
	 *  local language (locale) of English normalizer
	 */
	private static final String localeEn = "en";

	/*
	 * get locale of English normalizer
	 * Returns: 
	 * 		locale string as String
	 * 
	 * (non-Javadoc)
	 * @see com.zentetor.analysis.INormalizer#getLocale()
	 */
	@Override
	public String getLocale()
	{
		return localeEn;
	}
	
	/*
	 * dictionary used to look up the normal form of words
	 */
	private IDict dict = new DbDict();
	
	/*
	 * (non-Javadoc)
	 * @see com.zentetor.analysis.INormalizer#getNormal(java.lang.String)
	 */
	@Override
	public String getNormal(String input)
	{
		// Lookups run in a fixed order and the first hit wins, so an earlier suffix rule shadows a
		// later one. If no rule hits, getSimilar is tried and then the input itself is returned.
		// Input must be non-null, since indexOf is called on it once the first lookup misses.
		String normal = null;
		String found = null;
		
		// check the original first
		found = dict.hasWord(input);
		if (found != null)
			return found;
		
		// remove all dots and check again
		if (input.indexOf('.') != -1)
		{
			// From here on input has no dots, so the suffix rules, getSimilar and the final return
			// all see the stripped form, e.g. "U.S." becomes "US".
			input = input.replaceAll("\\.", "");
			found = dict.hasWord(input);
			if (found != null)
				return found;
		}
		
		String wordStr = null;
		// Taken after dot removal, so it is the length of the stripped input.
		int inputLength = input.length();
		
		// if word is ended with 'ed' or 's'
		// remove 'd' or 's' to compare
		if (inputLength > 1
			&& (input.substring(inputLength-1).equalsIgnoreCase("s")
					|| input.substring(inputLength-2).equalsIgnoreCase("ed")))
		{
			// Drops only the last letter, covering both "s" and the "d" of "ed": "cats" gives
			// "cat", "used" gives "use".
			wordStr = input.substring(0, inputLength-1);
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// if word is ended with 'ly'
		// remove 'ly' to compare
		if (inputLength > 2
				&& input.substring(inputLength-2).equalsIgnoreCase("ly"))
		{
			wordStr = input.substring(0, inputLength-2);
			
			// if the word is ended with two consecutive same consonants
			// with a vowel before them, drop one of them
			if (inputLength > 5
					&& input.charAt(inputLength-3) == input.charAt(inputLength-4)
					&& !isVowel(input.charAt(inputLength-4))
					&& isVowel(input.charAt(inputLength-5)))
			{
				// Drops one of the doubled letters before "ly": "xabbly" gives "xabb", then "xab".
				wordStr = wordStr.substring(0, inputLength-3);
			}
			
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// if word is ended with 'ing'
		// remove 'ing' to compare
		if (inputLength > 2
			&& input.substring(inputLength-3).equalsIgnoreCase("ing"))
		{
			wordStr = input.substring(0, inputLength-3);
			
			// if the word is ended with two consecutive same consonants
			// with a vowel before them, drop one of them
			if (inputLength > 6
					&& input.charAt(inputLength-4) == input.charAt(inputLength-5)
					&& !isVowel(input.charAt(inputLength-5))
					&& isVowel(input.charAt(inputLength-6)))
			{
				// Drops one of the doubled letters: "running" gives "runn", then "run".
				wordStr = wordStr.substring(0, inputLength-4);
			}
			
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
			
			// Retries with a trailing "e" added to the stem, so "making" gives "mak", then "make".
			wordStr += "e";
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// if word is ended with 'es'
		// remove 'es' to compare
		if (inputLength > 3
				&& input.substring(inputLength-2).equalsIgnoreCase("es"))
		{
			char charMinus3 = Character.toUpperCase(input.charAt(inputLength-3));
			// Reading inputLength-4 is in range because this branch requires inputLength > 3. For
			// example "boxes" gives "box" and "churches" gives "church".
			char charMinus4 = Character.toUpperCase(input.charAt(inputLength-4));
			
			// 's','x','o','z','ch','sh' is plural
			if (charMinus3 == 'S'
					|| charMinus3 == 'X'
					|| charMinus3 == 'O'
					|| charMinus3 == 'Z'
					|| ((charMinus3 == 'H') && ((charMinus4 == 'C') || charMinus4 == 'S')))
			{
				wordStr = input.substring(0, inputLength-2);
				found = dict.hasWord(wordStr);
				if (found != null)
					return found;
			}
		}
		
		// if word is ended with 'ed'
		// remove 'ed' to compare
		if (inputLength > 3
				&& input.substring(inputLength-2).equalsIgnoreCase("ed"))
		{
			wordStr = input.substring(0, inputLength-2);
			
			// if the word is ended with two consecutive same letters
			// before them there is single consonant
			// the two consecutive same letters may the original double consonant 'ed' ending 
			if (inputLength > 5
					&& input.charAt(inputLength-3) == input.charAt(inputLength-4)
					&& !isVowel(input.charAt(inputLength-4))
					&& isVowel(input.charAt(inputLength-5)))
			{
				// "stopped" gives "stopp", then "stop".
				wordStr = wordStr.substring(0, inputLength-3);
			}
			
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;	
			
			// if the word is ended with 'ed'
			// and not double consonant 'ed'
			wordStr = input.substring(0, inputLength-2);
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;	
		}
		
		// if word is ended with 'ied'
		// replace 'ied' by 'y' to compare
		if (inputLength > 3
				&& input.substring(inputLength-3).equalsIgnoreCase("ied"))
		{
			// "carried" gives "carry". This is reached only if the "ed" rules above found nothing,
			// for example for "carrie" or "carri".
			wordStr = input.substring(0, inputLength-3) + "y";
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// if word is ended with 'ies'
		// replace 'ies' by 'y' to compare
		if (inputLength > 3
				&& input.substring(inputLength-3).equalsIgnoreCase("ies"))
		{
			// "cities" gives "city". The "s" rule has already tried "citie".
			wordStr = input.substring(0, inputLength-3) + "y";
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// if word is ended with 'er'
		// remove 'er' to compare
		if (inputLength > 3
				&& input.substring(inputLength-2).equalsIgnoreCase("er"))
		{
			// "taller" gives "tall".
			wordStr = input.substring(0, inputLength-2);
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}

		// if word is ended with 'est'
		// remove 'est' to compare
		if (inputLength > 3
				&& input.substring(inputLength-3).equalsIgnoreCase("est"))
		{
			// "tallest" gives "tall".
			wordStr = input.substring(0, inputLength-3);
			found = dict.hasWord(wordStr);
			if (found != null)
				return found;
		}
		
		// fall back to a similar word from the dictionary
		normal = dict.getSimilar(input);
		if (normal != null)
			return normal;		

		return input;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zentetor.analysis.INormalizer#getSpell(java.lang.String)
	 */
	@Override
	public String getSpell(String input)
	{
		// Keeps ASCII letters only, so "don't" gives "dont" and any non-ASCII letter is dropped.
		return input.replaceAll("[^a-zA-Z]", "");
	}
	
	/*
	 * check if a char in English is vowel
	 * 
	 * Parameters: 
	 * 		input - char as input
	 * Returns:
	 * 		true or false as boolean
	 */
	private boolean isVowel(char input)
	{
		// 'y' is not counted as a vowel here.
		char upper = Character.toUpperCase(input);
		
		if (upper == 'A'
				|| upper == 'E'
				|| upper == 'I'
				|| upper == 'O'
				|| upper == 'U')
			return true;
		
		return false;
	}

}
