/*
 * Turns one word's XML into an HTML fragment using a built-in XSLT stylesheet. It also parses the
 * same XML into a WordTts that holds the word and its text fragments. Callers set the XML with
 * setXml and then call getXslt or getWordTts. Each instance reuses one parser and one compiled
 * transformer under the instance lock. Errors from parsing or transforming are swallowed, so
 * callers get an empty or partial result instead of an exception.
 */
package com.zentetor.core.internal;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public final class WordTrans {
	private static String stylesheet = "<?xml version='1.0'?>"
			+ "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0'>"
			
			+ "<xsl:template match='worditem'><span class='worditem'><xsl:value-of select='.'/>"
			+ "<img src='resource/imgs/ttssound.gif' style='cursor:pointer' onClick='window.status= \"ttext://\" + \"{string(.)}\"'/>"
			+ "</span></xsl:template>"

			+ "<xsl:template match='category'><span class='category'><xsl:choose>"
			+ "<xsl:when test='.=99'><img src='resource/imgs/cat99.gif'/></xsl:when>"
			+ "<xsl:when test='.=1'><img src='resource/imgs/cat1.gif'/></xsl:when>"
			+ "<xsl:when test='.=2'><img src='resource/imgs/cat2.gif'/></xsl:when>"
			+ "<xsl:when test='.=3'><img src='resource/imgs/cat3.gif'/></xsl:when>"
			+ "<xsl:when test='.=4'><img src='resource/imgs/cat4.gif'/></xsl:when>"
			+ "<xsl:when test='.=5'><img src='resource/imgs/cat5.gif'/></xsl:when>"
			+ "<xsl:when test='.=6'><img src='resource/imgs/cat6.gif'/></xsl:when>"
			+ "<xsl:when test='.=7'><img src='resource/imgs/cat7.gif'/></xsl:when>"
			+ "<xsl:when test='.=8'><img src='resource/imgs/cat8.gif'/></xsl:when>"
			+ "<xsl:otherwise></xsl:otherwise>"
			+ "</xsl:choose></span><br/></xsl:template>"

			+ "<xsl:template match='ipa'><div lang='en-US' class='ipa'>[<xsl:value-of select='.'/>]</div></xsl:template>"

			+ "<xsl:template match='posf'><span class='posf'><xsl:value-of select='.'/></span></xsl:template>"

			+ "<xsl:template match='explains'><span class='explains'><xsl:value-of select='.'/></span><br/></xsl:template>"			
			
			+ "</xsl:stylesheet>";

	/**
	 * The source for both outputs; it stays null until setXml is called.
	 */
	private String xml;

	/**
	 * Both factories are static and shared by all instances, so each constructor call sets the
	 * same attributes on them again.
	 */
	private static SAXParserFactory saxParserFactory=SAXParserFactory.newInstance();
	private SAXParser saxParser;	
	private static TransformerFactory transformerFactory=TransformerFactory.newInstance();
	private Transformer transformer;
	
	private WordTts wordTts;

	public WordTrans(){
	    	// keep external entities out of the parsed word XML
	    	try
	    	{
	    	    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	}catch(Exception e){}
	    	// A factory that rejects these attributes throws, and the exception is ignored just as
	    	// for the parser features.
	    	try
	    	{
	    	    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    	    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	    	}catch(Exception e){}
	    	try
	    	{
	    	    // If creation fails, the field stays null. Later calls then fail inside their try
	    	    // blocks and return an empty string or a WordTts with a null word and no
	    	    // fragments.
	    	    saxParser=saxParserFactory.newSAXParser();
	    	}catch(Exception e){}
	    	try
	    	{
	    	    transformer=transformerFactory.newTransformer(new StreamSource(new StringReader(stylesheet)));
	    	}catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
	}
	public synchronized final void setXml(String xml) {
		this.xml = xml;
	}

	public synchronized final String getXslt() {
		// With no XML set, the result is an empty string and no transform runs.
		if (xml == null)
			return "";
		StringWriter sw = new StringWriter();
		try
		{
		// The single Transformer is reused, and the method lock stops two transforms from running
		// on it at once.
		transformer.transform(new StreamSource(new StringReader(xml)),
				new StreamResult(sw));
		}catch(Exception e){}
		// After a failed transform, whatever was already written to the writer is returned,
		// possibly nothing.
		return sw.toString();
	}

	public synchronized final WordTts getWordTts()
	{
		// A fresh handler each time keeps fragments from an earlier parse out of this result.
		WordHandle handle = new WordHandle();									
		try
		{
		// With xml still null, building the reader throws and the exception is caught, so the
		// result is a WordTts with a null word.
		saxParser.parse(new InputSource(new StringReader(xml)), handle); 
		}catch(Exception e){}
		// The field only keeps the latest result; each call builds a new one.
		wordTts = handle.getTts();
		return wordTts;
	}
}
