/*
 * Parses an LRC lyrics file into a TextModel of timed text items. getTextModel detects the file's
 * charset, rereads the file into one string, and uses pattern to find each run of time tags with
 * the text after it. addTextItems then turns every tag into its own item. The items are sorted by
 * start time, given end times from their successors and numbered in order. setInput must be called
 * first, and a read failure or a file with no tagged text yields null.
 */
package com.zentetor.text.lrc;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LrcReader implements ITextReader {

	private String input;
	
	/**
	 * Length added to the last item's start time to get its end time.
	 */
	private static int maxLength = 60000;
	
	// separator between target and base text in bilingual lines
	private final static String dsp = "  ";
	
	// one or more time tags followed by the text up to the next tag
	private final static Pattern pattern = Pattern.compile("(?s)((?:\\[\\d\\d:\\d\\d\\.?\\d{0,3}\\])+)(.*?)((?=\\[)|\\z)");

	private final static Pattern timePattern = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.?(\\d{0,3})\\]");

	private List<ITextItem> textItems = new ArrayList<ITextItem>();
	
	/**
	 * 1 keeps the whole line as target text, and 2 splits bilingual lines at dsp. The constructor
	 * accepts only these two values and leaves 1 for any other.
	 */
	private int format = 1;
	
	public LrcReader(int _format) {
		if (_format == 1) {
			format = _format;
		}
		
		if (_format == 2) {
			format = _format;
		}
	}
	
	public String getInput() {
		return this.input;
	}

	public ITextModel getTextModel() {
		
		BufferedReader reader = null;
		InputStream is = null;
		CharsetProperty encoding = null;

		try {
			is = new FileInputStream(this.input);
		} catch (Exception e1) {
			return null;
		}

		try {
			// The first stream is consumed by charset detection, so it is closed and the file is
			// reopened to read from the start.
			encoding = TextUtils.getCharsetProperty(is);
			is.close();
		} catch (Exception e1) {
			return null;
		}

		try {
			is = new FileInputStream(this.input);
		} catch (Exception e1) {
			return null;
		}

		// A UTF-8 byte-order mark is skipped so it does not end up in front of the first time tag.
		if (encoding.boms != null && "UTF-8".equalsIgnoreCase(encoding.charset)) {
			TextUtils.utf8BomRead(is);
		}

		try {
			reader = new BufferedReader(new InputStreamReader(is, encoding.charset));
		} catch (Exception e1) {
			try {
				is.close();
			} catch (Exception e2) {
			}
			return null;
		}

		StringBuffer contents = new StringBuffer();

		{

			try {
				String line;
				
				while ((line = reader.readLine()) != null) {
					// Lines are rejoined with '\n', and the (?s) flag lets one lyric run across
					// lines until the next '['.
					contents.append(line);
					contents.append('\n');
				}
				
				contents.append('\n');
				
				reader.close();
			} catch (Exception e) {
				return null;
			}

			if (contents.length() == 0) {
				return null;
			}
			
			{
				Matcher matcher = LrcReader.pattern.matcher(contents);
				
				if (!matcher.find()) {
					return null;
				}
				
				{
					// A fresh matcher restarts scanning from the beginning after the existence
					// check.
					matcher = LrcReader.pattern.matcher(contents);
					this.textItems.clear();
					
					while(matcher.find()) {
						this.addTextItems(matcher);
					}
				}

				// Sorting is needed because a line with several tags adds items out of time order.
				// For example, [00:10][01:30]x followed by [00:20]y adds them in the order 00:10,
				// 01:30, 00:20.
				Collections.sort(this.textItems, new Comparator<ITextItem>() {
					public int compare(ITextItem item1, ITextItem item2) {
						Integer t1 = item1.getStartTime();
						Integer t2 = item2.getStartTime();
						
						return t1.compareTo(t2);
					}
					
				});
				
				{
					// Each end time is the next item's start time. For starts 1000 and 5000, the
					// ends become 5000 and 5000+60000=65000. At least one match was found, so pre
					// is non-null after the loop.
					ITextItem cur = null;
					ITextItem pre = null;
					
					Iterator<ITextItem> iterator = this.textItems.iterator();
					
					while(iterator.hasNext()) {
						cur = iterator.next();
						
						if (pre != null) {
							pre.setEndTime(cur.getStartTime());
						}
						
						pre = cur;
					}
					
					// the last item has no successor, so give it a fixed length
					pre.setEndTime(pre.getStartTime()+maxLength);
				}
				
				{
					int num = 0;
					
					Iterator<ITextItem> iterator = this.textItems.iterator();
					
					while(iterator.hasNext()) {
						ITextItem item = iterator.next();
						// Ids are "0", "1" and so on, in sorted order.
						item.setId(Integer.toString(num++));
					}
				}
				
				{
					ITextModel model = new TextModel();

					model.setMode(this.format);

					Iterator<ITextItem> iterator = this.textItems.iterator();

					while (iterator.hasNext()) {
						ITextItem ti = iterator.next();
						model.add(ti);
					}
					 
					return model;
				}
				
			}
		}
	}

	private void addTextItems(Matcher matcher) {

		String timeTags = matcher.group(1);
		String song = matcher.group(2);
		
		if (song == null)
			song = "";
		
		song = song.trim();
		
		Matcher timeMatcher = LrcReader.timePattern.matcher(timeTags);
		
		// Each tag in a group like [00:10][01:30] yields a separate item with the same text.
		while (timeMatcher.find()) {
			int start = this.getMilli(timeMatcher);
			ITextItem ti = new TextItem();
			ti.setStartTime(start);
			
			if (format == 1) {
				ti.setTargetText(song, 0);
				ti.setBaseText("", 0);
			}

			if (format == 2) {
				// For "Hello  Hola", target is "Hello" and base is "Hola", because j + 2 skips the
				// two-space separator. Without a separator the whole line becomes target text.
				int j = song.indexOf(LrcReader.dsp);

				if (j != -1) {
					String targetText = song.substring(0, j);
					if (targetText == null)
						targetText = "";

					targetText = targetText.trim();

					ti.setTargetText(targetText, 0);

					String baseText = song.substring(j + 2);
					if (baseText == null)
						baseText = "";

					baseText = baseText.trim();

					ti.setBaseText(baseText, 0);
				} else {
					ti.setTargetText(song, 0);
					ti.setBaseText("", 0);
				}
			}

			this.textItems.add(ti);
		}
	}
	
	private int getMilli(Matcher timeMatcher) {
		String m = timeMatcher.group(1);
		String s = timeMatcher.group(2);
		String ms = timeMatcher.group(3);

		// Hours are always "00" because timePattern captures only minutes, seconds and an optional
		// fraction of up to three digits.
		return TimeUtils.getMilli("00", m, s, ms);
	}

	public void setInput(String input) {
		this.input = input;
	}
	
}
