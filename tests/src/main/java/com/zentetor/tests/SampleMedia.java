package com.zentetor.tests;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The media the playback tests open: 10 s of silence (16-bit PCM WAV) with the sample subtitle beside it. */
final class SampleMedia {

	private SampleMedia() {
	}

	/** Writes dir/sample.wav and dir/sample.srt; returns the WAV. */
	static File write(File dir) throws IOException {
		dir.mkdirs();
		Files.copy(new File(System.getProperty("zentetor.tests.data"), "sample.srt").toPath(),
				new File(dir, "sample.srt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		int n = 8000 * 2 * 10;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(n);
		File media = new File(dir, "sample.wav");
		Files.write(media.toPath(), b.array());
		return media;
	}
}
