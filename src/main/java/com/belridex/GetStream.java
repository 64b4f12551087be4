/*
 * Fetches the playable stream address for a callsign and starts playback. The callsign and request
 * URL are fixed when the task is constructed, from MainActivity.activeCallsign. GetStation sets
 * that callsign in doInBackground, before its onPostExecute creates this task. doInBackground
 * stores the URL and station id in MainActivity, and onPostExecute passes the URL to playAudio on
 * the UI thread.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class GetStream extends AsyncTask<Void, Void, JSONArray> {
	HttpClient httpclient;
	String activeCallsign = MainActivity.activeCallsign;
	
	public String getStreamUrl = "http://dar.fm/uberstationurl.php?callsign=" + MainActivity.cleanParameter(activeCallsign) + "&callback=json&partner_token=" + MainActivity.partnerToken;
	public String streamUrl = "";
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		MainActivity.checkCompilations = 0;
		Log.v("GET STREAM", activeCallsign);
		httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(getStreamUrl);
		
		httppost.setHeader("Content-type", "application/json");
	   
		try {
			// Reset before the request, so it is 0 whether or not the lookup succeeds.
			MainActivity.streamPlayed = 0;
			HttpResponse response = httpclient.execute(httppost); 
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
	        String line = null;   
	        
	        while ((line = reader.readLine()) != null) {
	        	sb.append(line + "\n");
			}

	        String result = sb.toString();
	        JSONObject oneObject = new JSONObject(result).getJSONArray("result").getJSONObject(0);
			streamUrl = oneObject.getString("url");
				
			// The station id from this lookup replaces the one GetStation stored.
			if (oneObject.getString("station_id") != null) {
				MainActivity.activeId = oneObject.getString("station_id");
			}

			MainActivity.streamUrl = streamUrl;
		
	        Log.v("ASYNC", "SUCCESS: " + activeCallsign + " " + streamUrl);
		} catch (Exception e) {
			// A failure leaves streamUrl empty, which makes onPostExecute return without playing,
			// and clears swipeLock.
			MainActivity.swipeLock = "";
			Log.v("ASYNC", "FAIL: " + streamUrl);
			Log.e("GET STREAM", "FAIL");
		}
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	@Override
    public void onPostExecute(JSONArray data) {
		// A failed lookup plays nothing, rather than the previous station's stream.
		if (streamUrl.equals("")) {
			return;
		}
		try {
			MainActivity.button.setText("Listen");
			MainActivity.playAudio(streamUrl);
			Log.v("GETSTREAM", "SUCCESS");
            MainActivity.playImage.setAlpha(255);
		} catch (Exception e) {
			// If playback setup throws, activePlaying is set to 0, and the button text set before
			// the exception stays.
			MainActivity.activePlaying = 0;
			Log.e("GETSTREAM", "FAIL");
		}
	}
}
