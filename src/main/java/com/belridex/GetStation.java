/*
 * Resolves the station to play for the current selection. doInBackground cancels the now-playing
 * task, stops audio, builds a playlist query from the first source that applies, and stores the
 * first result's callsign and station id in MainActivity. On success, onPostExecute starts
 * GetOnnow, shows the callsign and starts GetStream; on failure it advances topsongsIndex and
 * hands over to GetRelated. The fields copy MainActivity values when the task is constructed, so
 * callers set those values before creating it.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class GetStation extends AsyncTask<Void, Void, JSONArray> {
	HttpClient httpclient;
	public String getStreamUrl = "";
	public String[] relatedArray = new String[20];
	/**
	 * A snapshot taken at construction. When it is null, the query is built from activeArtist and
	 * activeTitle instead.
	 */
	public String relatedParameter = MainActivity.relatedParameter;
	public String activeCallsign = null;
	
	public String stationList = null;
	public String[] stationArray = null;
	JSONArray jArray;
	JSONObject jObject;
	
	String favoritesControl = MainActivity.favoritesControl;
	
	String pass = "no";
	
	String activeArtist = MainActivity.activeArtist;
	String activeTitle = MainActivity.activeTitle;
	

	String queryUrl = null;
	
	static int timeSet = 0;
	
	static Handler playerHandler = new Handler();
	
	@Override
    protected JSONArray doInBackground(Void... arg0) {
        if (MainActivity.onnowTask != null) {
        	MainActivity.onnowTask.cancel(true);
        }
        
        MainActivity.stopAudio();
        MainActivity.loadArt = false;
        
        Log.v("GET STATION PRE", String.valueOf(timeSet));
        
        try {
		    Thread.sleep(10);
		} catch(InterruptedException e) {}
        
        // Sources in priority order: an exact artist and title pair from favorites, then a
        // favorite station's callsign, then a prepared relatedParameter, then a wildcard search.
        if (!MainActivity.favoritesArtistControl.equals("")) {
        	relatedParameter = "q=@artist=" + 	MainActivity.cleanParameter(MainActivity.favoritesArtistControl) + 
        										"%20" + 
        										"@title=" + MainActivity.cleanParameter(MainActivity.titleControl);
        	
        } else if (!MainActivity.favoritesControl.equals("")) {
        	relatedParameter = "q=@callsign=" + MainActivity.cleanParameter(MainActivity.activeCallsign);
        } else if (relatedParameter == null) {
			// Every %20 in the cleaned text becomes *%20*, which wraps each word in wildcards. If
			// cleaning yields Foo%20Bar and Baz, the query is q=*Foo*%20*Bar*%20*Baz*.
			relatedParameter = "q=*" +	MainActivity.cleanParameter(activeArtist).replace("%20", "*%20*") + 
										"*%20*" + 
										MainActivity.cleanParameter(activeTitle).replace("%20", "*%20*") + 
										"*";
        }
		
        // Cleared once used so that a later GetStation does not repeat the favorites query.
        MainActivity.favoritesArtistControl = "";
        MainActivity.titleControl = "";
		
		httpclient = new DefaultHttpClient();
		queryUrl = "http://api.dar.fm/playlist.php?" + relatedParameter + "&callback=json&partner_token=" + MainActivity.partnerToken;
		HttpPost httppost = new HttpPost(queryUrl);
		
		httppost.setHeader("Content-type", "application/json");

		try {
			Log.v("STATION REQUEST", relatedParameter);
			HttpResponse response = httpclient.execute(httppost); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
	        String line = null;   
	        
	        while ((line = reader.readLine()) != null) {
	        	sb.append(line + "\n");
			}

	        String result = sb.toString();
	        jObject = new JSONObject(result);
	        jArray = jObject.getJSONArray("result");
	        
	        // An empty result array throws here, so pass stays "no" and onPostExecute retries.
	        MainActivity.activeCallsign = jArray.getJSONObject(0).getString("callsign");
	        
	        MainActivity.activeId = jArray.getJSONObject(0).getString("station_id");
	        
			// On the related-search or favorites path, the playing song is taken from the first
			// result rather than from the selection.
			if (GetRelated.searchPath || (! MainActivity.favoritesControl.equals(""))) {
				MainActivity.favoritesControl = "";
				activeArtist = jArray.getJSONObject(0).getString("artist");
				activeTitle = jArray.getJSONObject(0).getString("title");

				MainActivity.activeArtist = activeArtist;
				MainActivity.activeTitle = activeTitle;
			}
	        
	        Log.v("ARRAYS LIST", Arrays.asList(MainActivity.songHistory).toString());
	        pass = "yes";
		} catch (Exception e) {
			Log.e("GET STATION", "EXCEPTION: http://api.dar.fm/playlist.php?" + relatedParameter.replaceAll("\\ ", "%20").replaceAll("\\.", "%2E") + "&secs=1000&callback=json" + "  " + e.toString());
		}

        httpclient.getConnectionManager().shutdown();
        return null;
    }
	
	@Override
    public void onPostExecute(JSONArray data) {
        if (pass == "yes") {
        	Log.v("GET STATION", "SHOW CALLSIGN");
        	MainActivity.onnowTask = new GetOnnow();
        	MainActivity.onnowTask.execute();
			TouchListener.showCallsign();
			TouchListener.animationLock = 1;
			MainActivity.topsongsIndex = 0;
			new GetStream().execute();
        } else {
        	Log.e("GET STATION", "NO PASS XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        	Log.e("GET STATION", "RETRYING OLDER SONGS");
        	// Grows by one per failed lookup; a row tap in GetSearch resets it to 0.
        	MainActivity.topsongsIndex++;
        	new GetRelated().execute();
        }
	}
	
	/**
	 * Counts ticks in timeSet. Each run adds one and reschedules itself after 1 ms, and removing
	 * pending callbacks first keeps a single tick queued on the shared static handler.
	 */
	public static void timer() {
		playerHandler.removeCallbacksAndMessages(null);
        playerHandler.postDelayed(new Runnable() {
    		@Override
            public void run() {
    			timeSet += 1;
    			timer();
    		}
    	}, 1);
	}
}
