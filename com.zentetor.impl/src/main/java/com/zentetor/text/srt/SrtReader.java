/*
 * Parses a subtitle file in SRT cue layout into a text model. setInput must be called first;
 * getTextModel then detects the charset, joins the lines with '\n' and scans the text with a
 * regular expression. Each match goes through getTextItem, which strips tags with parseText and
 * splits the text by format. Items go into a field list that is cleared on each call, sorted, and
 * copied into a new TextModel. Any read failure, or text with no cue, yields null.
 */
package com.zentetor.text.srt;

import com.zentetor.text.ITextItem;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextReader;
import com.zentetor.text.TextItem;
import com.zentetor.text.TextModel;
import com.zentetor.utils.CharsetProperty;
import com.zentetor.utils.TextUtils;
import com.zentetor.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SrtReader implements ITextReader {
	private String input;
	/**
	 * Only '\n' is matched as a line break; readLine drops '\r', so CRLF files still match.
	 */
	private static final String nl = "\\n";
	private static final String sp = "[ \\t]*";
	private static final String dsp = "  ";

	/**
	 * Captures the cue number, then start and end hours, minutes, seconds and milliseconds (groups
	 * 1 to 9), an optional trailer beginning with X1: (group 10, ignored) and the lazily matched
	 * cue text (group 11), which must end at a blank line.
	 */
	private static final Pattern pattern = Pattern
			.compile("(?s)" + "(\\d+)" + sp + nl + "(\\d\\d):(\\d\\d):(\\d\\d)"
					+ "," + "(\\d\\d\\d)" + sp + "-->" + sp + "(\\d\\d):(\\d\\d):(\\d\\d)"
					+ "," + "(\\d\\d\\d)" + sp + "(X1:\\d.*?)??" + nl + "(.*?)"
					+ nl + nl);

	private static final Pattern stylePattern = Pattern
			.compile("<.*?>");
	
	private List<ITextItem> textItems = new ArrayList<ITextItem>();
	/**
	 * With 1 the whole cue text becomes the target text; with 2 it is split at a double space into
	 * target and base. Constructor flags other than 1 and 2 leave 1.
	 */
	private int format = 1;

	public SrtReader(int flag) {
		if (flag == 1) {
			this.format = 1;
		}
		if (flag == 2) {
			this.format = 2;
		}
	}

	public String getInput() {
		return input;
	}

	public ITextModel getTextModel() {
		BufferedReader in = null;
		InputStream uis = null;
		CharsetProperty cp = null;

		try {
			uis = new FileInputStream(input);
			// Charset detection consumes the stream, so it is closed and the file is opened again
			// below.
			cp = TextUtils.getCharsetProperty(uis);
			uis.close();
		} catch (Exception e) {
			return null;
		}

		try {
			uis = new FileInputStream(input);
		} catch (Exception e) {
			return null;
		}

		// BOMs handle
		if (cp.boms != null) {
			if ("UTF-8".equalsIgnoreCase(cp.charset)) {
				TextUtils.utf8BomRead(uis);
			}
		}

		Reader isr = null;
		try {
			isr = new InputStreamReader(uis, cp.charset);
			in = new BufferedReader(isr);
		} catch (Exception e) {
			try {
				uis.close();
			} catch (Exception e1) {
			}
			return null;
		}

		String line = null;
		StringBuffer text = new StringBuffer();
		try {
			while ((line = in.readLine()) != null) {
				text.append(line).append('\n');
			}
			// The extra newline gives the last cue the blank line the pattern needs, even when the
			// file lacks one.
			text.append('\n');

			in.close();
		} catch (Exception e) {
			return null;
		}

		if (text.length() == 0) {
			return null;
		}

		Matcher m = pattern.matcher(text);
		if (!m.find()) {
			return null;
		}

		// The probe match above advanced the matcher, so a fresh one restarts from the top.
		m = pattern.matcher(text);
		textItems.clear();
		while (m.find()) {
			ITextItem textItem = getTextItem(m);
			textItems.add(textItem);
		}
		Collections.sort(textItems);

		ITextModel textModel = new TextModel();
		textModel.setMode(format);
		for (ITextItem item : textItems) {
			textModel.add(item);
		}
		return textModel;
	}

	private ITextItem getTextItem(Matcher m) {
		String id = m.group(1);
		String h1 = m.group(2);
		String m1 = m.group(3);
		String s1 = m.group(4);
		String ms1 = m.group(5);
		int startTime = TimeUtils.getMilli(h1, m1, s1, ms1);

		String h2 = m.group(6);
		String m2 = m.group(7);
		String s2 = m.group(8);
		String ms2 = m.group(9);
		int endTime = TimeUtils.getMilli(h2, m2, s2, ms2);

		String text = m.group(11);
		if (text == null) {
			text = "";
		}

		ITextItem textItem = new TextItem();
		textItem.setId(id);
		textItem.setStartTime(startTime);
		textItem.setEndTime(endTime);

		String paramText = parseText(text);
		paramText = paramText.trim();

		if (format == 1) {
			textItem.setTargetText(paramText, 0);
			textItem.setBaseText("", 0);
		}
		if (format == 2) {
			// Example: "Hello  Bonjour" gives target "Hello" and base "Bonjour"; k + 2 skips both
			// spaces.
			int k = paramText.indexOf(dsp);
			if (k != -1) {
				String targetText = paramText.substring(0, k);
				if (targetText == null) {
					targetText = "";
				}

				targetText = targetText.trim();

				textItem.setTargetText(targetText, 0);
				String baseText = paramText.substring(k + 2);
				if (baseText == null) {
					baseText = "";
				}
				baseText = baseText.trim();
				textItem.setBaseText(baseText, 0);
			} else {
				textItem.setTargetText(paramText, 0);
				textItem.setBaseText("", 0);
			}

		}

		return textItem;
	}
	
	/**
	 * Removes every <...> run, so "<i>Hi</i>" becomes "Hi".
	 */
	private String parseText(String s){
		Matcher m = stylePattern.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "");			
		}
		m.appendTail(sb);
		
		return sb.toString();
	}

	public void setInput(String input) {
		this.input = input;
	}
}
