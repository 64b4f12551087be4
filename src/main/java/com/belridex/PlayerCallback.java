/*
 * Events a player reports: start, PCM buffer fill in milliseconds, stop, exceptions, metadata
 * key/value pairs and its AudioTrack's creation.
 */
package com.belridex;

import android.media.AudioTrack;

public interface PlayerCallback {
	  public void playerStarted();
	  public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);
	  public void playerStopped(int perf);
	  public void playerException(Throwable t);
	  public void playerMetadata(String key, String value);
	  public void playerAudioTrackCreated(AudioTrack mAudioTrack);
	}
