/*
 * Picks the next song or station to play on a background thread and starts playback on the UI
 * thread. doInBackground queries by MainActivity.activeGenre, or by MainActivity.artistControl
 * when that is non-empty, then takes the first result not already in MainActivity.songHistory or
 * stationHistory, appends it to that history and publishes its artist, title, station and stream
 * URL through MainActivity statics. The pass field carries success to onPostExecute, which either
 * plays MainActivity.streamUrl and starts a fresh GetOnnow task, or advances
 * MainActivity.relatedIteration, rearranges artistControl and titleControl and may retry. Failed
 * rounds start new GetRelated instances, from doInBackground while relatedIteration is below 2 and
 * from onPostExecute once it reaches 3.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetRelated extends AsyncTask<Void, Void, JSONArray> {

	HttpClient httpclient;
	public String[] stationHold;
	/**
	 * Read when the task is constructed, so the genre is whatever was set before execute, for
	 * example by GetRecommend.addTextView.
	 */
	public String relatedParameter = MainActivity.activeGenre;
	public String activeCallsign = null;
	public int locatedArtist = 0;
	public String displayGenre = "";
	public String searchControl = "";
	public String relatedUrl = "";
	
	/**
	 * Static, so once an artist query sets it, it stays true for later instances until a failed
	 * round resets it; it decides which parsing branch doInBackground takes.
	 */
	public static boolean searchPath = false;
	static boolean showReady = false;
	/**
	 * Entry count of the latest response, static like searchPath; zero makes the failure branch
	 * clear artistControl.
	 */
	static int jLength = 0;

	/**
	 * Only ever holds the literals "no" or "yes", which are interned, so the == and != comparisons
	 * below tell them apart.
	 */
	String pass = "no";
		
	@Override
	protected JSONArray doInBackground(Void... arg0) {
		
		MainActivity.getNew = true;
		MainActivity.streamPlayed = 0;
		MainActivity.playerSem = true;
		MainActivity.initialSearch = 1;
		
		try { 
			// A 10 ms pause; an interrupt just ends it early.
			Thread.sleep(10);
		} catch (InterruptedException e) {
		};	
			
		// Keeps the part before the first slash, e.g. "Rock/Pop" becomes "Rock".
		if (relatedParameter.indexOf("/") > -1)
			relatedParameter = relatedParameter.substring(0,relatedParameter.indexOf("/"));
		
		displayGenre = relatedParameter;
		
		if (relatedParameter.equals("Top 40") || relatedParameter.equals(""))
			relatedParameter = "Music";
		
		// Rewrites decades such as "80s" to "80's" and maps "Classic Rock" to "Rock", then
		// Uri.encode percent-encodes characters such as spaces.
		relatedParameter = Uri.encode(relatedParameter.trim().replace("0s","0's").replace("Top 40","music").replace("Classic Rock","Rock"));
		
		httpclient = new DefaultHttpClient();
		
		relatedUrl = "http://api.dar.fm/topsongs.php?q="+ relatedParameter.trim() +"&beststation=1&callback=json&secs=80&rand=true&partner_token="+MainActivity.partnerToken;
		
		// A non-empty artistControl replaces the genre query with an artist query and sends
		// parsing to the station branch below.
		if (!MainActivity.artistControl.equals("")) {
			
			if (MainActivity.exactMatch == true) {
			}
			
			searchControl = "artist=" + MainActivity.cleanParameter(MainActivity.artistControl);
			
			relatedUrl = "http://api.dar.fm/reco2.php?"+ searchControl +"&callback=json&partner_token="+MainActivity.partnerToken;
			
			searchPath = true;
		}
		
		
		
		Log.v("RELATEDURL",relatedUrl);
				
		HttpPost httppost = new HttpPost(relatedUrl);
		httppost.setHeader("Content-type", "application/json");
		
		InputStream inputStream = null;
		String result = null;	
		
		try { 
			
		// After more than two failed rounds the station history is cleared so used stations can be
		// picked again.
		if (MainActivity.relatedIteration > 2) {
			MainActivity.stationHistory = new String[0];
		}
		
		HttpResponse response = httpclient.execute(httppost);           
		HttpEntity entity = response.getEntity();
		inputStream = entity .getContent();

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        result = sb.toString();
		
       
        JSONObject jObject = new JSONObject(result);
		JSONArray jArray = jObject.getJSONArray("result");
		
		jLength = jArray.length();
		
		if (!searchPath) {
			// Entries before topsongsIndex, past the response or missing an artist or title stay
			// empty, so every pick comes from this response.
			MainActivity.relatedArray = new String[20][20];
			// Rows are indexed by response position, so row i pairs with jArray entry i when the
			// chosen song's callsign and stream are read below.
			for (int i=MainActivity.topsongsIndex; i < jLength; i++) {
	 
				JSONObject oneObject = jArray.getJSONObject(i);
			
				if ( oneObject.isNull("songartist") || oneObject.isNull("songtitle")) {
				    // one of them is null, so skip this entry
				} else {
				    // both of them have values as expected
					MainActivity.relatedArray[i] = new String[] {oneObject.getString("songartist"), oneObject.getString("songtitle")};
				}
	 
			 }
	 	
			locatedArtist = 0;
			
			// Cycles through related songs and stops loop when a song returned is not currently in the song history array
			for (int i = 0; i < MainActivity.relatedArray.length; i++) {
				// The first row whose title is present, not yet in songHistory and not "Commercial
				// Break" wins, because of the break below.
				if (!Arrays.asList(MainActivity.songHistory).contains(MainActivity.relatedArray[i][1]) && MainActivity.relatedArray[i][1] != null && !"Commercial Break".equals(MainActivity.relatedArray[i][1])) {
					
					// The lines that follow add an element to the song history array
					String[] longer = new String[MainActivity.songHistory.length+1];
					
					// Copy-and-append grows the history by one, e.g. ["A","B"] with title "C"
					// becomes ["A","B","C"].
					for (int j=0; j < MainActivity.songHistory.length; j++) {
						longer[j] = MainActivity.songHistory[j];
					}
					
					longer[longer.length-1] = MainActivity.relatedArray[i][1];
					
					MainActivity.songHistory = longer;
					
					// The lines that follow set static values and prep the values for display.
					MainActivity.activeArtist = MainActivity.relatedArray[i][0];
					MainActivity.activeTitle = MainActivity.relatedArray[i][1];					

					MainActivity.activeCallsign = jArray.getJSONObject(i).getString("callsign");
					MainActivity.activeId = jArray.getJSONObject(i).getString("station_id");					
					
					// The uberurl field holds JSON text, so it is parsed again to reach the stream
					// url.
					JSONObject streamObject = new JSONObject(jArray.getJSONObject(i).getString("uberurl")); 
					
					Log.v("ASDF", streamObject.getString("url"));
					
					MainActivity.streamUrl = streamObject.getString("url");
					
					locatedArtist ++;
					
					pass = "yes";
					
					break;
				}
			}
		} else {
			
			for (int i=0; i < jArray.length(); i++) {
				
				JSONObject oneObject = jArray.getJSONObject(i);
				// Each entry carries its station in a playlist field and its stream in uberurl,
				// both JSON text that is parsed separately.
				JSONObject stationObject = new JSONObject(jArray.getJSONObject(i).getString("playlist")); 
				JSONObject streamObject = new JSONObject(jArray.getJSONObject(i).getString("uberurl")); 
				
				String callsign = stationObject.getString("callsign");
				String stationId = stationObject.getString("station_id");
				String streamUrl = streamObject.getString("url");			
		
				// Entries whose callsign is already in stationHistory are skipped; the first new
				// one is taken.
				if (callsign!=null && !Arrays.asList(MainActivity.stationHistory).contains(callsign)) {
				
					// The lines that follow add an element to the station history array
					if (MainActivity.stationHistory.length == 0) {
						MainActivity.stationHistory = new String[1];
						stationHold = new String[MainActivity.stationHistory.length];
						MainActivity.stationHistory[0] = callsign;
						
					} else {
						stationHold = new String[MainActivity.stationHistory.length+1];
					}

					for (int j = 0; j < MainActivity.stationHistory.length; j++) {
						stationHold[j] = MainActivity.stationHistory[j];
					}
					
					stationHold[stationHold.length-1] = callsign;

					MainActivity.stationHistory = stationHold;
					
					MainActivity.activeCallsign = callsign; 
					MainActivity.activeId = stationId;
					
					MainActivity.activeArtist = oneObject.getString("songartist"); 
					MainActivity.activeTitle = oneObject.getString("songtitle");
					
					// Stored as a ready query fragment, e.g. id 123 gives "station_id=123".
					MainActivity.relatedParameter = "station_id="+stationId;
					MainActivity.stationId = stationId;
					MainActivity.streamUrl = streamUrl;
					
					pass = "yes";
					
					break;
				}			
			}
		}
        
        
		if (pass != "yes") {
			Log.e("RELATED","NO PASS");
			
			// Both histories are emptied so the next round may pick anything, and searchPath is
			// reset so a round without an artist uses the genre query.
			MainActivity.stationHistory =  new String [0];
			MainActivity.songHistory =  new String [0];
			searchPath = false;
			
			// An empty response clears the artist, so the next round falls back to the genre
			// query.
			if (jLength == 0)
				MainActivity.artistControl = "";
			
			// From the third failed round on, onPostExecute starts the retry.
			if (MainActivity.relatedIteration < 2)
				new GetRelated().execute();
		
		}
		
		
		} catch(Exception e) {
			// Nothing that can throw follows the points where pass becomes "yes", so reaching here
			// leaves it "no" and onPostExecute treats the round as failed too.
			Log.e("RELATED","EXCEPTION: "+e.toString());
			// Every failure starts one more task, here for the first two rounds.
			if (MainActivity.relatedIteration < 2)
				new GetRelated().execute();
		}


		// The client is shut down after success and failure alike.
		httpclient.getConnectionManager().shutdown();

		// Results travel through MainActivity statics and pass; the return value is always null.
		return null;
	}

	@Override
	public void onPostExecute(JSONArray json) {
		
		// Any running GetOnnow task is cancelled first; on success a replacement is started below.
		if (MainActivity.onnowTask != null) {
			MainActivity.onnowTask.cancel(true);
		}

		if (pass == "yes") {
			//true (Ready)
					
			try {
				MainActivity.button.setText("Listen");
				// If the button text, playback start or image alpha throws, activePlaying is reset
				// to 0 and the rest of the success path still runs.
				MainActivity.playAudio(MainActivity.streamUrl);
				MainActivity.playImage.setAlpha(255);
			} catch (Exception e) {
				MainActivity.activePlaying = 0;
			}
				
			// The new task is kept in MainActivity.onnowTask so the next run can cancel it.
			MainActivity.onnowTask = new GetOnnow();
			MainActivity.onnowTask.execute();

			MainActivity.forceOnnow = true;
			TouchListener.animationLock = 1;
			// Reset so the next genre parse starts filling relatedArray at row 0.
			MainActivity.topsongsIndex = 0;
			
			
		} else {	
			//false (!Ready)
			
			Log.e("NO YES","AWWW");
			
			MainActivity.relatedIteration += 1;
			
			String[] newControl = new String[]{MainActivity.artistControl,MainActivity.titleControl};
			
			int relatedSwitch = MainActivity.relatedIteration;
			
			MainActivity.relatedSwitch = true;
			
			// Odd counts swap the pair captured in newControl and even counts keep it; e.g. at
			// count 3, ("Artist","Song") becomes ("Song","Artist").
			MainActivity.artistControl = newControl[relatedSwitch%2];				
			MainActivity.titleControl = newControl[(relatedSwitch+1)%2];
			
			// From the third failure on, the new artistControl is cut at its first "-", else "[",
			// else "(", e.g. "Song (Live)" becomes "Song ", and another round starts.
			if (MainActivity.relatedIteration >= 3) {
				
				if (MainActivity.artistControl.contains("-")) {
					MainActivity.artistControl = MainActivity.artistControl.substring(0,MainActivity.artistControl.indexOf("-"));
				} else if (MainActivity.artistControl.contains("[")) {
					MainActivity.artistControl = MainActivity.artistControl.substring(0,MainActivity.artistControl.indexOf("["));
				} else if (MainActivity.artistControl.contains("(")) {
					MainActivity.artistControl = MainActivity.artistControl.substring(0,MainActivity.artistControl.indexOf("("));
				}
				
				new GetRelated().execute();
			} else {
			
			// With no retry started here, this restores the pair captured before the swap.
			MainActivity.artistControl = newControl[0];				
			MainActivity.titleControl = newControl[1];
			}
			
		}

	}

}
