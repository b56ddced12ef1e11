package com.zentetor.player.ds;

import static org.junit.Assert.*;

import com.zentetor.player.IMediaSeeking;
import com.zentetor.player.IPlayer;
import com.zentetor.player.MediaEvent;
import com.zentetor.player.MediaEventListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class DsPlayerTest {

	private static DsPlayerManager manager;

	@BeforeClass
	public static void init() {
		manager = new DsPlayerManager();
		DsPlayerManager.init();
	}

	/** A 1.5 s, 8 kHz mono 16-bit silent WAV. */
	private static File wav() throws Exception {
		File f = File.createTempFile("play", ".wav");
		f.deleteOnExit();
		int data = 24000;
		RandomAccessFile out = new RandomAccessFile(f, "rw");
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + data));
		out.writeBytes("WAVEfmt ");
		out.write(new byte[] {16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0});
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(data));
		out.write(new byte[data]);
		out.close();
		return f;
	}

	@Test
	public void playsSeeksAndCompletes() throws Exception {
		IPlayer player = manager.createPlayer("p", "FILE://", wav().getPath(), "", 0);
		final BlockingQueue<MediaEvent> events = new ArrayBlockingQueue<MediaEvent>(4);
		player.getMediaEventControl().addMediaEventListener(new MediaEventListener() {
			public void handleMediaEvent(MediaEvent e) {
				events.add(e);
			}
		});
		IMediaSeeking seeking = player.getMediaSeeking();
		assertEquals(1500, seeking.getDuration());
		assertNull(player.getBasicVideo());
		player.getMediaControl().run();
		Thread.sleep(200);
		long pos = seeking.getCurrentPosition();
		assertTrue(pos > 100 && pos < 1000);
		seeking.setCurrentPosition(1200);
		assertTrue(seeking.getCurrentPosition() >= 1200);
		MediaEvent event = events.poll(1, TimeUnit.SECONDS);
		assertEquals(0, event.mediaEventCode);
		assertEquals(1500, seeking.getCurrentPosition());
		manager.destroyPlayer("p");
	}

	@Test
	public void recordingPlaysBack() throws Exception {
		File f = File.createTempFile("rec", ".mp3");
		f.deleteOnExit();
		IPlayer rec = manager.createPlayer("r", "REC://", f.getPath(), "", 0);
		rec.getMediaControl().run();
		Thread.sleep(500);
		rec.getMediaControl().stop();
		manager.destroyPlayer("r");
		IPlayer player = manager.createPlayer("r2", "FILE://", f.getPath(), "", 0);
		long duration = player.getMediaSeeking().getDuration();
		assertTrue(duration >= 500 && duration < 700);
		manager.destroyPlayer("r2");
	}

	@Test
	public void unreadableFileFails() throws Exception {
		File f = File.createTempFile("bad", ".avi");
		f.deleteOnExit();
		assertNull(manager.createPlayer("bad", "FILE://", f.getPath(), "", 0));
	}
}
