package com.zentetor.synthesizer.sapi;

import static org.junit.Assert.*;

import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.synthesizer.SynthesizerEvent;
import com.zentetor.synthesizer.SynthesizerEventListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class SapiSynthesizerTest {

	private static SapiSynthesizerManager manager;

	@BeforeClass
	public static void init() {
		manager = new SapiSynthesizerManager();
		SapiSynthesizerManager.init();
	}

	private static BlockingQueue<SynthesizerEvent> listen(ISynthesizer synthesizer) {
		final BlockingQueue<SynthesizerEvent> events = new ArrayBlockingQueue<SynthesizerEvent>(4);
		synthesizer.addSynthesizerEventListener(new SynthesizerEventListener() {
			public void handleSynthesizerEvent(SynthesizerEvent e) {
				events.add(e);
			}
		});
		return events;
	}

	@Test
	public void phraseEndsWithEndEvent() throws Exception {
		ISynthesizer synthesizer = manager.createSynthesizer("s1");
		BlockingQueue<SynthesizerEvent> events = listen(synthesizer);
		long start = System.currentTimeMillis();
		synthesizer.speakXML("<voice optional = 'name = '><rate speed = '0'>good ; morning</rate>"
				+ "<silence msec='500'/></voice>");
		SynthesizerEvent event = events.poll(5, TimeUnit.SECONDS);
		assertEquals(1, event.eventCode);
		assertSame(synthesizer, event.synthesizer);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		manager.destroySynthesizer("s1");
	}

	@Test
	public void cancelledSpeechEndsWithEndEvent() throws Exception {
		ISynthesizer synthesizer = manager.createSynthesizer("s2");
		BlockingQueue<SynthesizerEvent> events = listen(synthesizer);
		synthesizer.speakXML("<silence msec='60000'/>");
		Thread.sleep(100);
		assertNull(events.poll());
		synthesizer.cancel();
		assertEquals(1, events.poll(1, TimeUnit.SECONDS).eventCode);
		manager.destroySynthesizer("s2");
	}
}
