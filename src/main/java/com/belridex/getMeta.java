/*
 * Background task that replaces or creates the shared MainActivity.metaStream player, giving it a
 * callback that only logs "StreamTitle" metadata and ignores every other player event. It sets a
 * 100 ms audio buffer on the new player and returns null, and onPostExecute does nothing with the
 * result.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class getMeta extends AsyncTask<Void, Void, JSONArray> {

	@Override
	protected JSONArray doInBackground(Void... arg0) {
		com.spoledge.aacdecoder.PlayerCallback metaCallback = new com.spoledge.aacdecoder.PlayerCallback()
		{
		    public void playerStarted() {
		    }

		    public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
		    }

		    public void playerStopped(int perf) {
		    }

		    public void playerException(Throwable t) {
		    }

		    // Only the StreamTitle key is logged; every other metadata key is dropped.
		    public void playerMetadata(String key, String value) {
		    	if(key.equals("StreamTitle")) {
				Log.v("META CONSTANT",key + ": " + value);   
		    	}
		    }

		    public void playerAudioTrackCreated(AudioTrack atrk) {
		    }
		};
		// An existing stream is replaced, and a missing one is created.
		if(MainActivity.metaStream != null) {
			MainActivity.metaStream.setDecodeBufferCapacityMs(1);
			MainActivity.metaStream = new com.spoledge.aacdecoder.MultiPlayer(metaCallback);
		} else {
			MainActivity.metaStream = new com.spoledge.aacdecoder.MultiPlayer(metaCallback);
		}
		// The buffer size is set on the newly created player, so it applies in both branches.
		MainActivity.metaStream.setAudioBufferCapacityMs(100);
		MainActivity.metaStream.getMetadataEnabled();
		return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
    }
}
