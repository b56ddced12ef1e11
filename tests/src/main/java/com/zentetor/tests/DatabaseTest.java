package com.zentetor.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.Test;

import com.zentetor.analysis.tokenizers.EnTokenizer;
import com.zentetor.core.internal.UserWord;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.translation.DbDict.DbDict;

/** The database created on first start: dictionary look-ups, multi-word tokens, known words, the admin check. */
public class DatabaseTest {

	@Test
	public void dictionaryLookups() {
		DbDict dict = new DbDict();
		// a word that starts a sentence finds its lower-case entry
		assertEquals("the", dict.hasWord("The"));
		assertTrue(dict.getWordXml("The").startsWith("<wordblock><worditem>The</worditem><category>1</category><ipa>"));
		assertNull(dict.getWordXml("zzzz"));
		assertEquals("book", dict.getSimilar("boo"));
		assertTrue(dict.hasSimilar("Pla"));
		assertFalse(dict.hasSimilar("xq"));
		assertArrayEquals(new String[] { "apple", "apply" }, dict.getHints("App"));
		assertEquals(2, dict.getCategory("read"));
		assertEquals(99, dict.getCategory("zzzz"));
	}

	@Test
	public void multiWordToken() {
		List<String> tokens = Arrays.asList(new EnTokenizer().tokenize("The plane will take off soon."));
		assertEquals(Arrays.asList("The", "plane", "will", "take", "off", "take off", "soon."), tokens);
	}

	@Test
	public void knownWords() {
		UserWord words = UserWord.getDefault();
		words.setUser(1);
		assertFalse(words.isKnownWord("plane"));
		words.setKnownWord("Plane", true);
		assertTrue(words.isKnownWord("plane"));
		words.setKnownWord("PLANE", false);
		assertFalse(words.isKnownWord("Plane"));
	}

	@Test
	public void adminPassword() {
		EntityManager em = EntityPlugin.getDefault().getEntityManagerFactory().createEntityManager();
		try {
			assertEquals(0L, em.createNamedQuery("AdminValidQuery").setParameter("password", "wrong").getSingleResult());
			assertEquals(1L, em.createNamedQuery("AdminValidQuery").setParameter("password", "admin").getSingleResult());
		} finally {
			em.close();
		}
	}
}
