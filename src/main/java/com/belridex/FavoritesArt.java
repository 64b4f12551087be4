/*
 * Fetches low-resolution artwork for one favorites slot off the main thread and shows it.
 * doInBackground takes artist, title and an iteration tag. Only when MainActivity holds a
 * non-empty artistFavorites list does it query the song-art service and decode the first result's
 * image into outputImage. onPostExecute then finds the view by a tag built from the iteration
 * value, so each task instance fills one slot.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
public class FavoritesArt extends AsyncTask<String[], Void, JSONArray> {

	private Activity context;
	Activity activity = context;
	/**
	 * Static, so every instance shares this last art URL, and whichever task finishes its lookup
	 * last overwrites it.
	 */
	static String activeArt = null;
	
	Bitmap outputImage = null;
	public static ImageView songImage = null;
	public LinearLayout lSearch = null;
	public RelativeLayout rSearch = null;
	static String activeArtist = "";
	static String activeTitle = "";
	int searchLength = 0;
	public String iteration = "0";
	String queryUrl = "";
	HttpClient httpclient;
	@Override
	protected JSONArray doInBackground(String[]... params) {
		activeArtist=MainActivity.cleanParameter(params[0][0]);
		activeTitle=MainActivity.cleanParameter(params[0][1]);
		// Kept for onPostExecute, which appends it to the view tag.
		iteration=params[0][2];
		if (MainActivity.artistFavorites != null && MainActivity.artistFavorites.length != 0) {
		queryUrl = "http://dar.fm/songart.php?artist="+activeArtist+"&title="+activeTitle+"&res=low&callback=json&partner_token="+MainActivity.partnerToken;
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
			// An empty result array makes this call throw, and the catch below only logs it,
			// leaving outputImage null.
			JSONObject oneObject = jArray.getJSONObject(0);
			if (!oneObject.isNull("arturl")) {
				activeArt = oneObject.getString("arturl");

				URL url = new URL(activeArt);
				URLConnection conn;
				conn = url.openConnection();
				InputStream artStream = conn.getInputStream();
				outputImage = BitmapFactory.decodeStream(artStream);
				artStream.close();

			} else {
				activeArt="";
				// The partner token is masked with asterisks before the query is logged.
				Log.e("GETART NONCRITICAL ERROR", "NO ART: "+queryUrl.replace("partner_token="+MainActivity.partnerToken, "partner_token=***"));
			} 

		} catch (Exception e) { 
			Log.e("GETART EXCEPTION", MainActivity.activeCallsign + " " + e.toString());
			Log.e("QUERY",queryUrl.replace("partner_token="+MainActivity.partnerToken, "partner_token=***"));
		}
		httpclient.getConnectionManager().shutdown();
		}
		// The return value is always null; the bitmap reaches onPostExecute through the
		// outputImage field.
		return null;
	}

	@Override
	public void onPostExecute(JSONArray result)
	{
		// For iteration "2" the tag searched is "@+id/favoritesImage2"; if no view has it or no
		// bitmap was decoded, nothing changes.
		songImage = (ImageView) MainActivity.genreLayout.findViewWithTag("@+id/favoritesImage"+iteration);
		if (songImage != null && outputImage != null) {
		songImage.setImageBitmap(outputImage);
		}
	}
}
