/*
 * Fetches stations recommended for the current artist and title on a background thread, then
 * rebuilds the search results panel from them on the UI thread. doInBackground fills the static
 * callsign, genre and station id arrays and the semicolon-separated getOnnowList string.
 * onPostExecute then clears MainActivity.subSearch, adds a header and an empty row through addRow,
 * and starts GetOnnowList when at least one station was stored. addTextView builds one result
 * entry and writes its cleaned genre to MainActivity.activeGenre. The arrays and view fields are
 * static, so they outlive each task instance and every run overwrites what the previous one left.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
public class GetRecommend extends AsyncTask<Void, Void, JSONArray> {

	/**
	 * Callsigns from the last parsed response, each passed through MainActivity.cleanParameter and
	 * followed by a semicolon, e.g. two stations give "A;B;"; emptied just before each new parse
	 * fills it.
	 */
	public static String getOnnowList = "";
	HttpClient httpclient;
	/**
	 * Both values are read from MainActivity when the task object is created, so later changes to
	 * titleControl do not affect this run's request; artist is replaced by
	 * MainActivity.activeSearch in doInBackground.
	 */
	public String artist = MainActivity.artistControl;
	public String title = MainActivity.titleControl;
	public int locatedArtist = 0;
	public String displayGenre = "";
	public String searchUrl = "";
	
	
	/**
	 * Parallel arrays indexed by stored station, so entry j of each comes from the same response
	 * object; being static, they keep the previous run's values when doInBackground makes no
	 * request.
	 */
	static String[] simpleCallsign = new String[0];
	static String[] simpleGenre = new String[0];
	static String[] simpleSearch = new String[0];
	static String[] simpleId = new String[0];
	public static String[] holdSearch = new String[0];
	public static String[] holdArtist = new String[0];
	public static String[] holdGenre = new String[0];
	public Boolean inArray = false;
	
	public static int rowIteration = 0;
	
    static String [] [] searchArray = new String[0][0]; 
    
    public HorizontalScrollView hSearch = null;
    public static LinearLayout addLinear = null;
    public static RelativeLayout addRelative = null;
    public static TextView addText = null;
    public static TextView addArtist = null;
    public static LinearLayout lSearch = null;
    public static RelativeLayout rSearch = null;
    public static HorizontalScrollView addHorizontal = null;
    public static ImageView songImage = null;
    public static String searchArtist = null;
    public static String searchTitle = null;
    public String displayArtist;
	
    public TextView artistHeader = null;
    public Handler artHandler = new Handler();
    
    String recoText = "";
	
	@Override
	protected JSONArray doInBackground(Void... arg0) {
				
		MainActivity.searchLock = true;
		MainActivity.iteration = 0;
		MainActivity.searchArtIteration = 0;
		
		// With no active search nothing is fetched, httpclient stays null, and onPostExecute
		// redraws from whatever the static arrays already hold.
		if (MainActivity.activeSearch != null) {
			artist = MainActivity.activeSearch;
			MainActivity.activeSearch = artist;
		
			httpclient = new DefaultHttpClient();
			// Artist and title go through MainActivity.cleanParameter before being placed in the
			// query, and the response is read as a JSON object whose result array lists stations.
			searchUrl = "http://api.dar.fm/reco.php?songartist=" + MainActivity.cleanParameter(artist) + "&songtitle=" + MainActivity.cleanParameter(title) + "&callback=json&partner_token=" + MainActivity.partnerToken;
		
			HttpPost httppost = new HttpPost(searchUrl);
			httppost.setHeader("Content-type", "application/json");
 
			InputStream inputStream = null;
			String result = null;	

			try {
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
			
			
				// Sized to the whole response although at most 19 entries are stored, so with a
				// longer response the trailing slots stay null.
				simpleSearch = new String[jArray.length()];
				simpleCallsign = new String[jArray.length()];
				simpleGenre = new String[jArray.length()];
				simpleId = new String[jArray.length()];
			
				getOnnowList = "";
			
				// j counts stored stations separately from i, so skipped entries leave no gaps in
				// the arrays.
				int j = 0;
			
				for (int i=0; i < jArray.length(); i++) {

					JSONObject oneObject = jArray.getJSONObject(i);
				
					// Caps storage at 19 stations: once indices 0 to 18 are filled, j is 19 and
					// the loop stops.
					if (j >= 19)
						break;

					if (oneObject.getString("callsign")!=null) {
						simpleCallsign[j] = oneObject.getString("callsign");
						simpleGenre[j] = oneObject.getString("genre");
						simpleId[j] = oneObject.getString("station_id");
					
						getOnnowList +=  MainActivity.cleanParameter(simpleCallsign[j])+";";
					
						j += 1;
					}
				
				}		
									
			} catch(Exception e) {
				// The URL is logged with the error, and no stations are shown rather than the
				// previous search's.
				Log.e("GET RECOMMEND","EXCEPTION: "+searchUrl+" "+e.toString());
				simpleCallsign = new String[0];
			}
		}

		// Only the branch that made a request creates a client, hence the null check before
		// shutdown.
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}

		// Results travel through the static arrays, so the returned value, and onPostExecute's
		// json argument, is always null.
		return null;
	}

	@Override
	public void onPostExecute(JSONArray json) {
		
		// Runs on the UI thread after doInBackground, so views can be changed here.
		MainActivity.searchProgress.setVisibility(View.INVISIBLE);
		MainActivity.predictLock = false;
		
		// Earlier results are removed first so the header and row from addRow replace them instead
		// of stacking below them.
		MainActivity.subSearch.removeAllViews();
				
		addRow(0);
		
		

		// Starts GetOnnowList exactly once, on the last index, and never when no station was
		// stored; e.g. three stations start it when i is 2.
		for (int i=0; i < simpleCallsign.length; i++) {

			if (i ==  simpleCallsign.length - 1) {
				new GetOnnowList().execute();
			}
		}
		
		
	
	}
	
	/**
	 * Appends a header TextView and an empty container to MainActivity.subSearch; i only feeds the
	 * container's tag.
	 */
	public void addRow (int i) {
				
		ActionBar.LayoutParams lparams2 = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);	
		
		recoText = "We couldn't find a match for your search.\nPlease try again using a different artist.";
		
		// The header depends only on whether simpleCallsign is empty, which is also the case after
		// a failed request.
		if (simpleCallsign.length > 0) {
			recoText ="Stations likely to play it soon.";
		}
	
		artistHeader = new TextView(MainActivity.context);
		artistHeader.setLayoutParams(lparams2);
		artistHeader.setTextAppearance(MainActivity.context,android.R.style.TextAppearance_Small);
		artistHeader.setTextColor(Color.parseColor("#FFFFFF"));
		artistHeader.setPadding(5, 10, 5, 10);
		artistHeader.setText(recoText);
		
		MainActivity.subSearch.addView(artistHeader);
		
		addLinear = new LinearLayout(MainActivity.context);		
	 	addLinear.setLayoutParams(lparams2);
	 	// The tag is a plain string such as "@+id/linearSearch0" for i of 0, not a resource id.
	 	addLinear.setTag("@+id/linearSearch"+i);
	 	
	 	// addLinear and lSearch refer to the same layout object.
	 	lSearch = addLinear;
	 				
		MainActivity.subSearch.addView(lSearch);	

	}
	
	/**
	 * Builds one result entry under MainActivity.subSearch: a RelativeLayout holding a 200x200
	 * logo image, a large text line and, below it, a smaller grey line showing name.
	 */
	public void addTextView (String name, String genre, int i) {
		
		ActionBar.LayoutParams tparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);	
		
		
		ActionBar.LayoutParams iparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		// replaceAll treats its first argument as a regular expression, but these patterns hold no
		// special characters; e.g. "Other Metal" loses "Other " and then becomes "Rock".
		genre = genre.replaceAll("Music, ", "");
		genre = genre.replaceAll("Other ", "");
		genre = genre.replaceAll("Metal","Rock");
		
		// GetRelated reads MainActivity.activeGenre when it is constructed, so the genre of the
		// last entry built here decides what it queries.
		MainActivity.activeGenre = genre;
		
 		addRelative = new RelativeLayout(MainActivity.context);	
 		addRelative.setLayoutParams(tparams);
 		addRelative.setTag("@+id/relativeLayout"+i);
 		// The container gets id i and the large text id i + 1, and the grey line is placed with
 		// RelativeLayout.BELOW against i + 1.
 		addRelative.setId(i);
 		
 		
		MainActivity.subSearch.addView(addRelative);
		
		rSearch = addRelative;
		
 		songImage = new ImageView(MainActivity.context);	
 		songImage.setImageResource(R.drawable.logo); 
 		songImage.setLayoutParams(iparams);
 		songImage.getLayoutParams().width = 200;
 		songImage.getLayoutParams().height = 200;
 		songImage.setPadding(0, 0, 0, 0);
 		songImage.setTag("@+id/songImage"+i);
	
 		if (rSearch != null) {
 			rSearch.addView(songImage);
 			
			addText = new TextView(MainActivity.context);
			addText.setLayoutParams(tparams);
			addText.setTextAppearance(MainActivity.context,android.R.style.TextAppearance_Large);
			addText.setTextColor(Color.parseColor("#FFFFFF"));
			// Left padding of 220 keeps the text clear of the 200-pixel-wide image drawn at the
			// left.
			addText.setPadding(220, 20, 0, 0);
			addText.setId(i + 1);
			addText.setText(displayArtist);
	
			rSearch.addView(addText);
			
			rparams.addRule(RelativeLayout.BELOW,i+1);
			
			addArtist = new TextView(MainActivity.context);
	 		addArtist.setLayoutParams(rparams);
	 		addArtist.setTextAppearance(MainActivity.context,android.R.style.TextAppearance_Medium);
	 		addArtist.setTextColor(Color.parseColor("#999999"));
	 		addArtist.setPadding(220, 0, 0, 20);
	 		addArtist.setText(name);
			
			rSearch.addView(addArtist);
			
		}
		
		return;
	}
	
	

}
