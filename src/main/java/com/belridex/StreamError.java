/*
 * Empty background task whose onPostExecute, on the UI thread, shows MainActivity.streamUrl as the
 * artist and "STREAM ERROR" as the title.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class StreamError extends AsyncTask<Void, Void, JSONArray> {
	
	@Override
	protected JSONArray doInBackground(Void... params) {	
		return null;
	}
	
	@Override
	public void onPostExecute(JSONArray jArray) {
		MainActivity.displayArtist.setText(MainActivity.streamUrl);
		MainActivity.displayTitle.setText("STREAM ERROR");
	}
}
