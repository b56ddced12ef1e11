/*
 * Checks that SrtReader and LrcReader decode subtitle files, with a UTF-8 BOM or in GBK, into
 * timed cues. Each test writes bytes to a temporary file, passes its path to setInput and compares
 * the model rendered by items.
 */
package com.zentetor.text;

import static org.junit.Assert.assertEquals;

import com.zentetor.text.lrc.LrcReader;
import com.zentetor.text.srt.SrtReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads subtitle files written in UTF-8 with a BOM and in a legacy Chinese charset (GBK).
 */
public class SubtitleReadersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String text, String charset, boolean bom) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (bom) {
			b.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		}
		b.write(text.getBytes(charset));
		File f = tmp.newFile();
		Files.write(f.toPath(), b.toByteArray());
		return f.getPath();
	}

	private static List<String> items(ITextModel model) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < model.size(); i++) {
			ITextItem t = model.get(i);
			// Each cue renders as "start-end target|base"; base is empty for one-language readers.
			l.add(t.getStartTime() + "-" + t.getEndTime() + " " + t.getTargetText(0) + "|" + t.getBaseText(0));
		}
		return l;
	}

	@Test
	public void srtUtf8WithBom() throws Exception {
		SrtReader r = new SrtReader(1);
		r.setInput(file("1\r\n00:00:01,500 --> 00:00:03,250\r\n<i>Café</i> au lait\r\n\r\n"
				+ "2\r\n01:02:03,004 --> 01:02:05,000\r\nTwo\r\nlines\r\n", "UTF-8", true));
		// 01:02:03,004 gives (1*3600 + 2*60 + 3)*1000 + 4 = 3723004; the <i> tag is dropped and
		// the two text lines are joined by "\n".
		List<String> cues = Arrays.asList("1500-3250 Café au lait|", "3723004-3725000 Two\nlines|");
		assertEquals(cues, items(r.getTextModel()));
		// A second getTextModel call must give the same cues.
		assertEquals(cues, items(r.getTextModel()));
	}

	@Test
	public void srtCueFoundById() throws Exception {
		StringBuilder srt = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			srt.append(i).append("\n00:00:0").append(i - 1).append(",000 --> 00:00:0").append(i - 1).append(",500\nCue\n\n");
		}
		SrtReader r = new SrtReader(1);
		r.setInput(file(srt.toString(), "UTF-8", false));
		// Ten cues with ids "1" to "10"; the cue with id "10" is the last one, at index 9.
		assertEquals(9, r.getTextModel().binarySearchById("10"));
	}

	@Test
	public void bilingualSrtInLegacyCharset() throws Exception {
		SrtReader r = new SrtReader(2);
		// With two languages, "Hello  你好" is split at the double space into target "Hello" and
		// base "你好".
		r.setInput(file("1\n00:00:05,000 --> 00:00:06,000\nHello  你好\n", "GBK", false));
		assertEquals(Arrays.asList("5000-6000 Hello|你好"), items(r.getTextModel()));
	}

	@Test
	public void lrcUtf8WithBom() throws Exception {
		LrcReader r = new LrcReader(1);
		r.setInput(file("[ti:Song]\n[00:20.5]Third\n[00:01.50]Première\n[00:05][00:12.25]Chorus\n", "UTF-8", true));
		// The [ti:] line gives no cue, and a line with two time tags gives two cues. Cues are
		// sorted by time, and each one ends where the next begins. The last cue ends 60000 ms
		// after its start, so 20500 gives 80500.
		assertEquals(Arrays.asList("1500-5000 Première|", "5000-12250 Chorus|", "12250-20500 Chorus|",
				"20500-80500 Third|"), items(r.getTextModel()));
	}

	@Test
	public void bilingualLrcInLegacyCharset() throws Exception {
		LrcReader r = new LrcReader(2);
		r.setInput(file("[00:02.00]Good  好\n", "GBK", false));
		// A single cue runs for 60000 ms, from 2000 to 62000.
		assertEquals(Arrays.asList("2000-62000 Good|好"), items(r.getTextModel()));
	}
}
