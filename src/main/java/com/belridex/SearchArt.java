/*
 * Fetches cover art for search results one index at a time, as a chain of background tasks. Each
 * task takes its result index from MainActivity.iteration when constructed, queries the dar.fm
 * song-art endpoint by artist and title, retries with a free-text query when no match comes back,
 * and downloads the first match's image into a bitmap. On the UI thread it puts the bitmap into
 * that row's ImageView under MainActivity.subSearch. It then starts the task for the next index
 * or, after the last, clears MainActivity.searchLock and resets the index to 0.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchArt extends AsyncTask<Void, Void, JSONArray> {

	/**
	 * Holds the art URL of the last match, or "" when the match had none.
	 */
	static String activeArt = null;
	public static ImageView songImage = null;
	private Activity context;
	HttpClient httpclient;	
	/**
	 * Captured at construction, so this task keeps its index even after the static counter moves
	 * on.
	 */
	public int iteration = MainActivity.iteration;
	Activity activity = context;
	/**
	 * Stays null when no art was found or decoding failed.
	 */
	Bitmap outputImage = null;
	public LinearLayout lSearch = null;
	public RelativeLayout rSearch = null;
	
	//Art Vars
	String activeArtist = "", activeTitle = "";
	/**
	 * Length of the last result array read; onPostExecute applies the image only when it is
	 * non-zero, so any failure before it is set leaves the row alone.
	 */
	int searchLength = 0;
	String queryUrl = "";	
	
	public SearchArt() {					
	}
	
	// Strips the partner token so it never reaches the log.
	private static String withoutToken(String url) {
		// indexOf gives -1 when the parameter is absent, so the URL is returned whole; otherwise
		// everything from "&partner_token=" to the end is dropped.
		int cut = url.indexOf("&partner_token=");
		return cut < 0 ? url : url.substring(0, cut);
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
				
		// An index past the end of the result arrays skips all network work and returns null.
		if(iteration < GetSearch.simpleArtist.length) {
			
			activeArtist = MainActivity.cleanParameter(GetSearch.simpleArtist[iteration]);
			activeTitle = MainActivity.cleanParameter(GetSearch.simpleSearch[iteration]);
			
			queryUrl	=	"http://dar.fm/songart.php?artist="+activeArtist+"&title="+activeTitle+"&res=low&callback=json&partner_token="+MainActivity.partnerToken;
			Log.e("ART URLS", withoutToken(queryUrl));
			HttpPost httppost = new HttpPost(queryUrl);			
			httppost.setHeader("Content-type", "application/json");
			InputStream inputStream = null;
			try {
				httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);           
				HttpEntity entity = response.getEntity();
	
				inputStream = entity.getContent();
				// The 8-character buffer size is tiny but only affects speed; lines are rejoined
				// with "\n" so the JSON text is unchanged.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
	            StringBuilder sb = new StringBuilder();
	
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	            
	            String result = sb.toString();
	            // A body that is not a JSON object, or has no "result" array, throws and lands in
	            // the outer catch.
	            JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("result");
				
				searchLength = jArray.length();
				if(searchLength != 0) {
					// only the first match is used
					JSONObject oneObject = jArray.getJSONObject(0);
					// isNull is true for both a missing key and an explicit JSON null.
					if(!oneObject.isNull("arturl")) {				
						activeArt 	= 	oneObject.getString("arturl");
						URL newurl 	= 	new URL(activeArt);
						URLConnection conn 	= newurl.openConnection();					
				            
						InputStream artStream = conn.getInputStream();
						// decodeStream returns null for data it cannot decode, which later clears
						// the row's image.
						outputImage = BitmapFactory.decodeStream(artStream);
						artStream.close();
					}
					else {
						activeArt = "";
						Log.e("GETART NONCRITICAL ERROR", "NO ART: "+withoutToken(queryUrl));
					}
				}
				else {					
					// no match by artist/title, retry with a free-text query
					queryUrl = "http://dar.fm/songart.php?q="+Uri.encode(MainActivity.activeSearch).replaceAll("\\ ", "%20").replaceAll("\\.", "%2E").replaceAll("\\&", "%26")+"%20"+Uri.encode(GetSearch.simpleSearch[iteration]).replaceAll("\\ ", "%20").replaceAll("\\.", "%2E").replaceAll("\\&", "%26")+"&page_size=5&callback=json&partner_token="+MainActivity.partnerToken;
					
					// The retry URL joins MainActivity.activeSearch and the title with %20;
					// Uri.encode already escapes spaces and ampersands, so the replaceAll calls
					// mainly turn dots into %2E, e.g. "St. Louis" becomes "St%2E%20Louis". Only
					// the first of up to five results is used.
					HttpPost retryPost = new HttpPost(queryUrl);			
					retryPost.setHeader("Content-type", "application/json");
					InputStream inputStream2 = null;
					try {
						// Releases the first client's connections, whose response stream was never
						// closed, before a new client takes the field.
						httpclient.getConnectionManager().shutdown();
						httpclient = new DefaultHttpClient();
						HttpResponse response2 = httpclient.execute(retryPost);           
						HttpEntity entity2 = response2.getEntity();
			
						inputStream2 = entity2.getContent();
						BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2, "UTF-8"), 8);
			            StringBuilder sb2 = new StringBuilder();
			
			            String line2 = null;
			            while ((line2 = reader2.readLine()) != null) {
			                sb2.append(line2 + "\n");
			            }
			            
			            String result2 = sb2.toString();
			            JSONObject jObject2 = new JSONObject(result2);
						JSONArray jArray2 = jObject2.getJSONArray("result");
						
						searchLength = jArray2.length();
						if(searchLength != 0) {
							JSONObject oneObject2 = jArray2.getJSONObject(0);
							if(!oneObject2.isNull("arturl")) {				
								activeArt 	= 	oneObject2.getString("arturl");
								URL newurl 	= 	new URL(activeArt);
								URLConnection conn 	= newurl.openConnection();					
						            
								InputStream artStream = conn.getInputStream();
								outputImage = BitmapFactory.decodeStream(artStream);
								artStream.close();
							}
							else {
								activeArt = "";
								Log.e("GETART NONCRITICAL ERROR", "NO ART: "+withoutToken(queryUrl));
							}
						}
					}
					catch(Exception e) {
						// Catching here keeps a retry failure from also being logged by the outer
						// catch.
						Log.e("GETART EXCEPTION", MainActivity.activeCallsign+" "+e.toString());
					}
				}
			}
			catch(Exception e) {
				Log.e("GETART EXCEPTION", MainActivity.activeCallsign+" "+e.toString());
			}
					
			// Runs after success or a caught failure, shutting down whichever client the field now
			// holds, the retry client if one was made.
			httpclient.getConnectionManager().shutdown();					
		}
		
		// Results travel through the fields searchLength and outputImage, not through the returned
		// value.
		return null;		
	}
	
	@Override
	public void onPostExecute(JSONArray jArray) {
				
		// When loadArt is false the chain stops here without clearing searchLock or the index.
		if(MainActivity.loadArt) {
		
		if(iteration < GetSearch.simpleArtist.length)
		{
			// Counts changes of artist, skipping empty names: for artists "A", "A", "B", starting
			// from another name, searchArtIteration rises at indexes 0 and 2.
			if(!MainActivity.activeSearchArtist.equals(GetSearch.simpleArtist[iteration]) && !GetSearch.simpleArtist[iteration].isEmpty()) {
				MainActivity.activeSearchArtist = GetSearch.simpleArtist[iteration];
				MainActivity.searchArtIteration++;
			}
			
			if(searchLength!=0) {
				// The tag is built from the index, e.g. "@+id/songImage2" for index 2;
				// findViewWithTag gives null when no view carries it.
				songImage = (ImageView) MainActivity.subSearch.findViewWithTag("@+id/songImage"+iteration);
				if(songImage != null) {
					songImage.setImageBitmap(outputImage);
				}
			}			
					
			// chain the next result's art lookup, or finish the search
			if(iteration < GetSearch.simpleArtist.length-1) {
				// The static counter is bumped before the new task is constructed, so that task
				// captures the next index; for three results, tasks run for 0, 1 and 2 in turn.
				MainActivity.iteration++;
				new SearchArt().execute();					
			}
			else {
				MainActivity.searchLock = false;
				MainActivity.iteration = 0;
			}
		}
	  }
	}
}
