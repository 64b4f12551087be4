/*
 * Looks up medium-resolution artwork for MainActivity's current song and cross-fades it onto the
 * main art view. doInBackground queries the song-art service and records the first result's URL
 * and album. It downloads the image only if the URL differs from the one shown or a refresh is
 * forced. onPostExecute then either starts one retry with compilations enabled, falls back to the
 * logo, or shows the new bitmap and runs albumFade. The retry and refresh decisions pass through
 * MainActivity's static checkCompilations and forceOnnow fields.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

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
public class GetArt extends AsyncTask<Void, Void, JSONArray> {


	static String activeArt = null;
	static String activeAlbum = MainActivity.activeArtist;
	/**
	 * Set when the found URL matches the one on screen and no refresh was forced; onPostExecute
	 * then leaves every view untouched.
	 */
	public boolean artLock = false;
	Bitmap outputImage = null;
	int searchLength = 0;
	/**
	 * These initializers read MainActivity's artist and title when the task is constructed, not
	 * when it runs.
	 */
	String activeArtist = MainActivity.cleanParameter(MainActivity.activeArtist);
	String activeTitle = MainActivity.cleanParameter(MainActivity.activeTitle);
	String queryUrl = "http://dar.fm/songart.php?artist="+activeArtist+"&title="+activeTitle+"&res=med&callback=json&partner_token="+MainActivity.partnerToken;
	String useCompilations = "&use_compilations=true";
	HttpClient httpclient;

	int alphaValue = 0;
	int alphaChange = 30;

	@Override
	protected JSONArray doInBackground(Void... arg0) {
		// A value of 1 means the plain query already came back empty; moving it to 2 limits the
		// compilation parameter to this single retry.
		if (MainActivity.checkCompilations==1) {
			MainActivity.checkCompilations=2;
			queryUrl=queryUrl+useCompilations;
		}
		
		HttpPost httppost = new HttpPost(queryUrl);
		// Depends on your web service
		httppost.setHeader("Content-type", "application/json");
		InputStream inputStream = null;
		String result = null;
		try {
			httpclient = new DefaultHttpClient(); 
			HttpResponse response = httpclient.execute(httppost);           
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
			// json is UTF-8 by default
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			result = sb.toString();

			JSONObject jObject = new JSONObject(result); 
			JSONArray jArray = jObject.getJSONArray("result"); 
			searchLength=jArray.length();

			if (searchLength != 0){
				JSONObject oneObject = jArray.getJSONObject(0);
	
				if (!oneObject.isNull("arturl")) {
					activeArt = oneObject.getString("arturl");
					activeAlbum=oneObject.getString("album");
					// The image is downloaded only for a new URL, or when forceOnnow demands a
					// refresh.
					if(!MainActivity.onnowArt.equals(activeArt) || MainActivity.forceOnnow) {
					MainActivity.onnowArt=activeArt;
					URL url = new URL(activeArt);
					URLConnection conn;
					conn = url.openConnection();
					InputStream artStream = conn.getInputStream();
					outputImage = BitmapFactory.decodeStream(artStream);
					artStream.close();
					artLock=false;
					} else {
						// Flag the same artwork from changing
						artLock=true;
					}
				} else {
					artLock=false;
					activeArt="";
					Log.e("GETART NONCRITICAL ERROR", "NO ART: "+queryUrl.replace("partner_token="+MainActivity.partnerToken, "partner_token=***"));
				}
			} 

			// Cleared on both the success and exception paths, so one forced refresh is used up by
			// one lookup.
			MainActivity.forceOnnow=false;
		} catch (Exception e) { 
			MainActivity.forceOnnow=false;
			Log.e("GETART EXCEPTION",MainActivity.activeCallsign + " " + e.toString());
		}
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	@Override
	public void onPostExecute(JSONArray result)
	{
		if (!artLock) {
		// searchLength stays 0 both for an empty result array and when an exception struck before
		// it was assigned.
		if (searchLength == 0) {
			// On the first miss, a fresh GetArt runs with checkCompilations at 1, which adds
			// use_compilations; any later miss shows the logo.
			if (MainActivity.checkCompilations==0) {
				MainActivity.checkCompilations=1;
				GetArt getArt = new GetArt();
				getArt.execute();
			} else {
				// Nuke it
				// TODO: There shouldn't be a need to double up on this
					MainActivity.staticArt.setX(MainActivity.artBase);
					MainActivity.activeArt.setImageResource(R.drawable.logo);
					MainActivity.activeArt.setX(MainActivity.artBase);
					MainActivity.activeArt.setY(MainActivity.artBaseY+MainActivity.startY);
				
				MainActivity.activeArt.setImageResource(R.drawable.logo);
				MainActivity.staticArt.setX(MainActivity.staticBase);
				MainActivity.staticArt.setAlpha(255);
				// Unlock for subsequent swipes
				MainActivity.swipeLock="";
				MainActivity.initialSearch=0;
				
				MainActivity.activeArt.setVisibility(View.VISIBLE);
			}
		} else {
		if (outputImage != null && !"".equals(activeArt)) {
			MainActivity.activeArt.setImageBitmap(outputImage);
		}
		MainActivity.staticArt.setX(MainActivity.artBase);
		// Nuke Image
		MainActivity.activeArt.setImageResource(R.drawable.logo);
		MainActivity.activeArt.setX(MainActivity.artBase);
		MainActivity.activeArt.setY(MainActivity.artBaseY+MainActivity.startY);
		
		// The new art starts fully transparent, and albumFade raises it while lowering staticArt.
		if (outputImage != null && !"".equals(activeArt)) {
			// Process normal artwork
			MainActivity.activeArt.setAlpha(0);
			MainActivity.activeArt.setImageBitmap(outputImage);
			
			albumFade(true);
		} else {
			MainActivity.activeArt.setImageResource(R.drawable.logo);
			MainActivity.staticArt.setImageResource(R.drawable.logo);
			MainActivity.activeArt.setX(MainActivity.artBase);
			MainActivity.staticArt.setX(MainActivity.staticBase);
		}
		
		MainActivity.initialSearch=0;
		
		// Set visibility on after album art search complete
		MainActivity.activeArt.setVisibility(View.VISIBLE);
		
		// Add all the current values to a new array
		String[] longer = new String[MainActivity.songHistory.length+1];
			for (int j=0; j<MainActivity.songHistory.length; j++) {
				longer[j]=MainActivity.songHistory[j];
			}

		
		}

		} // Flagged same art

	}

	// alphaChange is the step of alpha per frame of the fade.
	public void albumFade(Boolean init) {
		// With the defaults, 255 drops by 30 per tick to 225, 195 and on to 15 after eight ticks;
		// the ninth tick snaps it to 0 and parks staticArt at staticBase.
		if (init) {alphaValue=255;}
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the UI thread of onPostExecute.
		Handler h = new Handler();
		h.postDelayed(new Runnable() 
		{
			public void run() {
				
				if (alphaValue > 0) {
					if (alphaValue <= alphaChange) {
						alphaValue=0;
					} else {
						alphaValue=alphaValue-alphaChange;
					}
					MainActivity.activeArt.setAlpha(255-alphaValue);
					MainActivity.staticArt.setAlpha(alphaValue);
					
					if (alphaValue > 0) {
						albumFade(false);
					} else {
					  MainActivity.staticArt.setX(MainActivity.staticBase); 
					}

				} else {
					// Reached only when alphaValue was already 0 as a tick ran; it restores
					// staticArt to full opacity and clears swipeLock.
					MainActivity.staticArt.setX(MainActivity.staticBase);
					MainActivity.staticArt.setAlpha(255);
					MainActivity.swipeLock="";
					
				}
				return;
			}
		}, 1);
	}
	
}
