/*
 * Stand-in for the AAC player library's MultiPlayer (no registry serves that library, and it
 * decodes to an audio device). It does the network part for real, on its own thread: it opens the
 * stream asking for ICY metadata, reports the audio data as it arrives and hands on each
 * StreamTitle. Nothing is decoded and no sound is made.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

	private static final Pattern META = Pattern.compile("(\\w+)='(.*?)';");

	private final PlayerCallback callback;
	private int audioBufferCapacityMs = 1500, decodeBufferCapacityMs = 700;
	private volatile boolean stopped;
	private volatile InputStream stream;

	public MultiPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	public void setAudioBufferCapacityMs(int ms) {
		audioBufferCapacityMs = ms;
	}

	public void setDecodeBufferCapacityMs(int ms) {
		decodeBufferCapacityMs = ms;
	}

	public boolean getMetadataEnabled() {
		return true;
	}

	public void playAsync(final String url) {
		stopped = false;
		new Thread(new Runnable() {
			public void run() {
				play(url);
			}
		}, "MultiPlayer").start();
	}

	public void stop() {
		stopped = true;
		InputStream in = stream;
		if (in != null) {
			try { in.close(); } catch (IOException e) { }
		}
	}

	private void play(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setRequestProperty("Icy-MetaData", "1");
			stream = conn.getInputStream();
			if (stopped) { stream.close(); }
			String metaint = conn.getHeaderField("icy-metaint");
			int interval = metaint == null ? 0 : Integer.parseInt(metaint.trim());
			callback.playerStarted();
			byte[] audio = new byte[interval > 0 ? interval : 4096];
			while (readFully(audio, interval > 0 ? interval : -1)) {
				callback.playerPCMFeedBuffer(true, decodeBufferCapacityMs, audioBufferCapacityMs);
				if (interval > 0) {
					int length = stream.read() * 16;
					byte[] meta = new byte[Math.max(length, 0)];
					if (length < 0 || !readFully(meta, length)) { break; }
					Matcher m = META.matcher(new String(meta, StandardCharsets.UTF_8));
					while (m.find()) {
						callback.playerMetadata(m.group(1), m.group(2));
					}
				}
			}
			callback.playerStopped(100);
		} catch (Throwable t) {
			if (stopped) { callback.playerStopped(100); } else { callback.playerException(t); }
		}
	}

	// Reads exactly count bytes, or whatever one read gives when count is -1; false at the end.
	private boolean readFully(byte[] buffer, int count) throws IOException {
		if (count < 0) { return stream.read(buffer) >= 0; }
		for (int done = 0; done < count; ) {
			int n = stream.read(buffer, done, count - done);
			if (n < 0) { return false; }
			done += n;
		}
		return true;
	}
}
