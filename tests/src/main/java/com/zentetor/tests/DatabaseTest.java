package com.zentetor.tests;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.zentetor.analysis.tokenizers.EnTokenizer;

/** The database created on first start: the multi-word tokens that the new-word drill rests on. */
public class DatabaseTest {

	@Test
	public void multiWordToken() {
		List<String> tokens = Arrays.asList(new EnTokenizer().tokenize("The plane will take off soon."));
		assertEquals(Arrays.asList("The", "plane", "will", "take", "off", "take off", "soon."), tokens);
	}
}
