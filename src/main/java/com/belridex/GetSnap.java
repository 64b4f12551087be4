/*
 * Polls a song-snap endpoint every five seconds and exposes the latest song through MainActivity.
 * doInBackground reads the first result into snapArtist and snapTitle, and sets visible to "true"
 * only for a song that differs from snapLast. onPostExecute schedules the next poll and shows or
 * hides snapmusicReady from that flag. Every completed run schedules a fresh task, so polling
 * continues even after a failed request.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class GetSnap extends AsyncTask<Void, Void, JSONArray> {
	HttpClient httpclient;
	public Handler snapHandler = new Handler();
	public String snapUrl;
	/**
	 * Stays "" when the request or parsing throws, which onPostExecute treats the same as "false".
	 */
	public String visible = "";
	
	@Override
    protected JSONArray doInBackground(Void... arg0) {
		httpclient = new DefaultHttpClient();
		snapUrl = "http://dar.fm/snapmusic_api.php?getsnap=true&callback=json";
		HttpPost httppost = new HttpPost(snapUrl);
		
		httppost.setHeader("Content-type", "application/json");

		try {
			HttpResponse response = httpclient.execute(httppost); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
	        String line = null;   
	        
	        while ((line = reader.readLine()) != null) {
	        	sb.append(line + "\n");
			}

	        String result = sb.toString();
	        JSONObject oneObject = new JSONObject(result).getJSONArray("result").getJSONObject(0);
			
	        if (!oneObject.isNull("songartist") && !oneObject.isNull("songtitle")) {
	        	MainActivity.snapArtist = oneObject.getString("songartist");
	        	MainActivity.snapTitle = oneObject.getString("songtitle");
	        	
	        	// For example, if snapLast is "A B" and the result has artist A and title B, the
	        	// indicator stays hidden. An empty snapLast always shows the indicator and resets
	        	// snapPlayed.
	        	visible = "false";
	        	
	        	// Only show the indicator for a song that differs from the last one
	        	if (MainActivity.snapLast.equals(oneObject.getString("songartist") + " " + oneObject.getString("songtitle")) && !MainActivity.snapLast.equals("")) {
	        	} else {
	        		visible = "true";
	        		MainActivity.snapPlayed = false;
	        	}
	        } else {
	        	MainActivity.snapArtist = "";
	        	MainActivity.snapTitle = "";
	        	visible = "false";
	        }
		} catch (Exception e) {

		}
        httpclient.getConnectionManager().shutdown();
        return null;
    }
	
	@Override
    public void onPostExecute(JSONArray data) {
		bootSnap();
		
		if (visible.equals("true")) {
			MainActivity.snapmusicReady.setVisibility(View.VISIBLE);
		} else {
			MainActivity.snapmusicReady.setVisibility(View.INVISIBLE);
		}
	}
	
	public void bootSnap() {
		// Drops any pending poll on this handler so that only one delayed run is queued from it.
		snapHandler.removeCallbacksAndMessages(null);
		snapHandler.postDelayed(new Runnable() {
    		@Override
            public void run() {
    			new GetSnap().execute();
    		}
    	}, 5000);
	}
}
