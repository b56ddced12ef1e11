package com.zentetor.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class WordHandle extends DefaultHandler {
	private String word;
	private List frags=new ArrayList();
	private WordTts tts;
	private String tag;

	/**
	 * Text goes to the last recognized start tag until its end tag, and text outside them is
	 * skipped; text split into chunks gives one fragment per chunk.
	 */
	public void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		if (this.tag == null)
			return;
		if (this.tag.equalsIgnoreCase("worditem")) {
			word = text;
		}
		if (this.tag.equalsIgnoreCase("worditem")
				|| this.tag.equalsIgnoreCase("explains"))
			frags.add(new WordFrag(this.tag.toLowerCase(),text));
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Unrecognized elements leave the previous tag in place.
		if (qName.equalsIgnoreCase("worditem"))
			this.tag = qName;
		if (qName.equalsIgnoreCase("category"))
			this.tag = qName;
		if (qName.equalsIgnoreCase("ipa"))
			this.tag = qName;
		if (qName.equalsIgnoreCase("posf"))
			this.tag = qName;
		if (qName.equalsIgnoreCase("explains"))
			this.tag = qName;
	}

	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase(this.tag))
			this.tag = null;
	}

	public WordTts getTts() {		
		tts=new WordTts(word);
		tts.setFrags(frags);
		return tts;
	}
}
