/*
 * Fetches the active station's playlist in the background and takes the first entry as the song
 * now playing. Back on the UI thread, it updates the now-playing display and the song history.
 * While the app has focus it schedules a new poll every 2 seconds; otherwise it builds a
 * notification instead. The fields capture MainActivity state when the task is constructed, so the
 * old artist and title are the values from before this poll.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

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
public class GetOnnow extends AsyncTask<Void, Integer, JSONArray> {

	static String activeArt = null;

	HttpClient httpclient;
	int scaleSize = MainActivity.scaleSize(MainActivity.starScale);
	
	String activeArtist = null;
	String activeTitle = null;
	
	String activeCallsign = MainActivity.activeCallsign;
	Bitmap outputImage = null;

	ImageView displayView = MainActivity.activeArt;

	/**
	 * These are read before doInBackground overwrites MainActivity.activeArtist and activeTitle,
	 * so onPostExecute compares against the song shown before this poll.
	 */
	String oldArtist = MainActivity.activeArtist;
	String oldTitle = MainActivity.activeTitle;

	int initialSearch = MainActivity.initialSearch;
	int searchLength = 0;

	/**
	 * The URL is built once at construction, so a later change to activeId only affects the next
	 * task.
	 */
	String queryUrl = "http://api.dar.fm/playlist.php?station_id="+MainActivity.activeId+"&callback=json&partner_token=" + MainActivity.partnerToken;
	
	@Override
	protected JSONArray doInBackground(Void... arg0) {
		// Reads the whole response, parses its "result" array and stores the first entry's artist
		// and title. It always returns null; results reach onPostExecute through the fields and
		// MainActivity's statics.
		Log.v("ONNOW QUERY", queryUrl);
		
		HttpPost httppost = new HttpPost(queryUrl);
		httppost.setHeader("Content-type", "application/json");
		

		try {
        	httpclient=new DefaultHttpClient();
	        HttpResponse response=httpclient.execute(httppost);
	    	HttpEntity entity = response.getEntity();    	
		    InputStream inputStream = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		    String result = sb.toString();
		    
		    //try to create a JSONObject from the result
			JSONObject json = new JSONObject(result);
			
			//Find the array that has all the results
			JSONArray jArray = json.getJSONArray("result");
			// A searchLength of 0 means there is no song, and onPostExecute then leaves the
			// display alone.
			searchLength = jArray.length();
			if (searchLength != 0) {
				
				final JSONObject oneObject = jArray.getJSONObject(0);
				
				// A null artist becomes "" so the later indexOf calls still work; the title is
				// required, and getString throws if it is missing.
				if (!oneObject.isNull("artist")) {
					activeArtist = oneObject.getString("artist");
				}
				else {
					activeArtist = "";
					Log.e("ONNOW NONCRITICAL ERROR", "NO ARTIST OR TITLE: " + queryUrl);
				}
				activeTitle = oneObject.getString("title");
				
				MainActivity.activeArtist = activeArtist;
				MainActivity.activeTitle = activeTitle;
				
			}
        }
        catch(Exception e){
            // Any network, parse or missing-title failure ends here with searchLength 0, so no
            // partial result is shown.
            searchLength = 0;
            Log.e("ONNOW EXCEPTION", MainActivity.activeCallsign + " " + e.toString());

        }
     	httpclient.getConnectionManager().shutdown();
		
		return null;
     	
	}
	
	
	@Override
	public void onPostExecute(JSONArray result) {

		// A set killOnnow, while no notification is being built, is consumed here and nothing is
		// rescheduled, which ends the polling loop.
		if (TouchListener.killOnnow && !MainActivity.notificationBuild) {
            TouchListener.killOnnow = false;
		} else {
	        
			MainActivity.notificationBuild = false;
			MainActivity.notificationUpdate = false;
			
            
            // Without focus, only the notification is built and no further poll is posted here.
            if (!MainActivity.appFocus) {
            	MainActivity.buildNotification(MainActivity.context, null);
            }
            else {

				// Clearing pending callbacks first keeps a single poll scheduled; the next one
				// runs 2000 ms later with initialSearch reset to 0.
				MainActivity.onnowHandler.removeCallbacksAndMessages(null);
				MainActivity.onnowHandler.postDelayed(new Runnable(){
				    @Override 
				    public void run(){
						MainActivity.initialSearch = 0;
	                    new GetOnnow().execute();
				    }
				}, 2000);
            	if (searchLength != 0) {
            		
		        	if (outputImage != null && activeArt != "") {
						displayView.setImageBitmap(outputImage);
		        	}
		        	
					// Counts the words of the old artist that appear in the new one; for example,
					// "Foo Bar" against "Foo Baz" gives 1.
					String[] oldA = oldArtist.split(" ");
					String[] oldT = oldTitle.split(" ");
					
					int oldIndex = 0;
					for (int i = 0; i < oldA.length; i++) {			
						if (activeArtist.indexOf(oldA[i]) > -1) {
							oldIndex++;
						}
					}
					// getNew is consumed once: it shows the callsign and fetches art even when the
					// title has not changed.
					if (MainActivity.getNew) {
						MainActivity.getNew = false;
						TouchListener.showCallsign();
						new GetArt().execute();
					}
					// On a new title, or when forced, art is fetched and the history grows; the
					// star is reset to inactive only when the title really changed.
					if (!activeTitle.equals(oldTitle) || MainActivity.forceOnnow) {
						
						if (MainActivity.forceOnnow || MainActivity.focusSem == true) {

							
						}
						if (!activeTitle.equals(oldTitle)) {
			            	Drawable img = MainActivity.context.getResources().getDrawable( R.drawable.star_inactive );
							img.setBounds( 0, 0, scaleSize, scaleSize);
			            	MainActivity.displayTitle.setCompoundDrawablePadding(MainActivity.scaleSize(MainActivity.starPadding));
			            	MainActivity.displayTitle.setCompoundDrawables( img, null, null, null );
						}
					    Log.v("UPDATE ONNOW", "YES");

					    new GetArt().execute();

						MainActivity.activeArtist = activeArtist;
						MainActivity.activeTitle = activeTitle;
						
						// Copies the history into an array one slot longer and puts the new title
						// last; for example, length 2 becomes 3.
						String[] longer = new String[MainActivity.songHistory.length + 1];
						for (int j = 0; j < MainActivity.songHistory.length; j++) {
							longer[j] = MainActivity.songHistory[j];
						}

						MainActivity.songHistory = longer;
						MainActivity.songHistory[MainActivity.songHistory.length - 1] = "" + activeTitle;
						
	        	        TouchListener.truncateText(MainActivity.displayArtist, activeArtist);
	        	        TouchListener.truncateText(MainActivity.displayTitle, activeTitle);

						// Clearing forceOnnow means the next poll updates only on a real title
						// change.
						MainActivity.forceOnnow = false;
					}
					else {
						if (TouchListener.displayCallsignVisible) {
						}
					}
	
            	}
            }
		}
	}
	
	
}
