/*
 * Runs a playlist query for the current search text off the UI thread, then lists the matching
 * songs in MainActivity.subSearch. doInBackground fills searchArray with every result, and fills
 * simpleSearch, simpleArtist and simpleGenre with one entry per distinct non-empty title.
 * onPostExecute reads those static arrays on the UI thread and calls addTextView once per entry.
 * An empty search text shows favorites instead, and a search that keeps no titles starts
 * GetRecommend. Tapping a row copies its song into MainActivity's static fields and preferences
 * and starts GetStation, so the steps coordinate through shared static state.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.SharedPreferences;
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
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class GetSearch extends AsyncTask<Void, Void, JSONArray> {
	HttpClient httpclient;
	public String getStreamUrl = "";
	/**
	 * Read when the task object is constructed, before execute(). doInBackground replaces it with
	 * MainActivity.activeSearch when one is set, and onPostExecute tests this value to choose
	 * favorites over results.
	 */
	public String searchParameter = MainActivity.searchText.getText().toString();
	public String activeCallsign = null;
	public int locatedArtist = 0;
	public String displayGenre = "";
	public String searchUrl = "";
	
	public Boolean inArray = false;
	
	/**
	 * These arrays are index-aligned, so entry k of simpleSearch, simpleArtist and simpleGenre
	 * describes the same song. They are static, so a run that makes a request replaces what the
	 * previous search left.
	 */
	static String[] simpleSearch = new String[0];
	static String[] simpleArtist = new String[0];
	static String[] simpleGenre = new String[0];
	
	public static String[] holdSearch = new String[0];
	public static String[] holdArtist = new String[0];
	public static String[] holdGenre = new String[0];
	
	public static int rowIteration = 0;
	
	public String displayArtist;
	public HorizontalScrollView hSearch = null;
	public TextView artistHeader = null;
	
	public static TextView addArtist, addText;
	public static LinearLayout addLinear;
	public static RelativeLayout addRelative;
	public static HorizontalScrollView addHorizontal;
	
	static String[][] searchArray = new String[0][0];
	
	public static LinearLayout lSearch = null;
	public static RelativeLayout rSearch = null;
	public static ImageView songImage = null;

	public static String searchArtist = null;
	public static String searchTitle = null;
	
	public Handler artHandler = new Handler();
	String exactArtist = "";
	
	@Override
    protected JSONArray doInBackground(Void... arg0) {
		MainActivity.searchLock = true;
		MainActivity.iteration = 0;
		MainActivity.searchArtIteration = 0;
		
		// With no active search, no request is made, the static result arrays keep their previous
		// contents and httpclient stays null.
		if(MainActivity.activeSearch != null) {
			if (MainActivity.exactMatch == true) {
				MainActivity.exactMatch = false;
				// Prefixes the query so it becomes q=@artist= followed by the cleaned text.
				// exactMatch is cleared so the qualifier applies to this one search only.
				exactArtist = "@artist=";
			}
			searchParameter = MainActivity.activeSearch;
			MainActivity.activeSearch = searchParameter;
			httpclient = new DefaultHttpClient();
			searchUrl = "http://api.dar.fm/playlist.php?q=" + exactArtist + MainActivity.cleanParameter(searchParameter) + "&callback=json&partner_token=" + MainActivity.partnerToken;
			HttpPost httppost = new HttpPost(searchUrl);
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
		        JSONObject jObject = new JSONObject(result);
		        JSONArray jArray = jObject.getJSONArray("result");
		        
		        // Holds callsign, artist and title for every result, duplicates included.
		        searchArray = new String[jArray.length()][3];
		        
		        simpleSearch = new String[jArray.length()];
		        simpleArtist = new String[jArray.length()];
		        simpleGenre = new String[jArray.length()];
		        // The simple arrays are sized for all results, but only the first j slots get
		        // filled; j counts the titles kept.
		        int j = 0;
		        
				// The contains check scans filled and still-null slots alike, so a title is
				// skipped only if it was kept earlier. For results titled A, A, B this keeps A and
				// B, with j ending at 2.
				for(int i = 0; i < jArray.length(); i++) {
					JSONObject oneObject = jArray.getJSONObject(i);
			        
					searchArray[i] = new String[] {oneObject.getString("callsign"), oneObject.getString("artist"), oneObject.getString("title")};
			                
					// Keep only the first result for each non-empty title
					if (!Arrays.asList(simpleSearch).contains(oneObject.getString("title"))) {
						if (!oneObject.getString("title").isEmpty() && oneObject.getString("title") != null) {
							simpleArtist[j] = oneObject.getString("artist");
							simpleSearch[j] = oneObject.getString("title");
							simpleGenre[j] = oneObject.getString("genre");
							j++;
						}
					}
				}
		        
		        // Copies the first j entries into arrays of exact length, so onPostExecute can
		        // loop to length without meeting the null tail. Afterwards each simple array and
		        // its hold counterpart are the same array.
		        holdArtist = new String[j];
		        holdSearch = new String[j];
		        holdGenre = new String[j];
		        for (int i = 0; i < holdSearch.length; i++) {
		        	holdArtist[i] = simpleArtist[i];
		        	holdSearch[i] = simpleSearch[i];
		        	holdGenre[i] = simpleGenre[i];
		        }
		        simpleSearch = holdSearch;
		        simpleArtist = holdArtist;
		        simpleGenre = holdGenre;
			} catch (Exception e) {
				Log.e("GET SEARCH", "EXCEPTION: " + searchParameter + " " + e.toString());
				// No results rather than the previous search's, or rows left null.
				simpleSearch = new String[0];
				simpleArtist = new String[0];
				simpleGenre = new String[0];
			}
		}
		// Shut down whether or not the request succeeded; the null check covers the case where no
		// request was made.
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}
        return null;
    }
	
	@Override
    public void onPostExecute(JSONArray data) {
		// Shown at the start of every result. The favorites and results branches hide it again,
		// and it stays visible in the GetRecommend branch.
		MainActivity.searchProgress.setVisibility(View.VISIBLE);
		MainActivity.predictLock = false;
		// Cleared first so rows from an earlier search don't pile up under the new ones.
		MainActivity.subSearch.removeAllViews();
		
		if (searchParameter.equals("")) {
			MainActivity.searchProgress.setVisibility(View.INVISIBLE);
			new GetFavorites();
            GetFavorites.initialize();
		} else if (simpleSearch.length == 0) {
			new GetRecommend().execute();
		} else {
			MainActivity.searchProgress.setVisibility(View.INVISIBLE);
			for (int i = 0; i < simpleSearch.length; i++) {
				addTextView(simpleSearch[i].toString(), simpleArtist[i].toString(), simpleGenre[i].toString(), i);
				// Runs once, on the last row; for three titles only i == 2 passes. It then points
				// the art lookup at the first result's artist and starts SearchArt.
				if (i == (simpleSearch.length - 1)) {
					MainActivity.activeSearchArtist = simpleArtist[0];
					MainActivity.loadArt = true;
					new SearchArt().execute();
				}
			}
		}
	}
	
	/**
	 * Adds a large white header showing the displayArtist field, then an empty LinearLayout tagged
	 * with the row index, which is also kept in lSearch.
	 */
	public void addRow(int i) {
		ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		
		artistHeader = new TextView(MainActivity.context);
    	artistHeader.setLayoutParams(lparams);
    	artistHeader.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Large);
    	artistHeader.setTextColor(Color.parseColor("#FFFFFF"));
    	artistHeader.setPadding(0, 10, 0, 10);
    	artistHeader.setText(displayArtist);
		MainActivity.subSearch.addView(artistHeader);
		
		addLinear = new LinearLayout(MainActivity.context);
    	addLinear.setLayoutParams(lparams);
    	addLinear.setTag("@+id/linearSearch" + i);
    	lSearch = addLinear;
    	MainActivity.subSearch.addView(lSearch);
	}
	
	public void addTextView(final String displayText, final String displayArtist, final String displayGenre, final int i) {
		ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		ActionBar.LayoutParams iparams = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each call overwrites activeGenre, so after the loop it holds the last row's genre.
		// Traced: "Music, Other Metal" loses "Music, ", then "Other ", and becomes "Rock"; "80's"
		// becomes "80s".
		MainActivity.activeGenre = displayGenre.replaceAll("Music, ", "").replaceAll("Other ", "").replaceAll("Metal", "Rock").replaceAll("0's", "0s");
		
		// One RelativeLayout per row holds the image, title and artist, and receives the click.
		addRelative = new RelativeLayout(MainActivity.context);
    	addRelative.setLayoutParams(lparams);
    	addRelative.setTag("@+id/relativeLayout" + i);
    	MainActivity.subSearch.addView(addRelative);
    	rSearch = addRelative;
		
		songImage = new ImageView(MainActivity.context);
		songImage.setImageResource(R.drawable.logo);
		songImage.setLayoutParams(iparams);
		// The image is 70 scaled units wide and high; both texts get 80 units of left padding so
		// they start to the right of it.
		songImage.getLayoutParams().width = MainActivity.scaleSize(70);
		songImage.getLayoutParams().height = MainActivity.scaleSize(70);
		songImage.setPadding(0, 0, 0, 0);
	    songImage.setTag("@+id/songImage" + i);
	    
	    if (rSearch != null) {
			rSearch.addView(songImage);
		
			addText = new TextView(MainActivity.context);
	    	addText.setLayoutParams(lparams);
	    	addText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Large);
	    	addText.setTextColor(Color.parseColor("#FFFFFF"));
	    	addText.setPadding(MainActivity.scaleSize(80), 0, 0, 0);
	    	// The id is offset by one so the first row's title gets id 1 instead of 0. The artist
	    	// line is placed below the title by this id, and the click handler finds the title
	    	// again with the same id to highlight it.
	    	addText.setId(i + 1);
	    	addText.setText(displayText);
			rSearch.addView(addText);
			
			rparams.addRule(RelativeLayout.BELOW, i + 1);
			
			addArtist = new TextView(MainActivity.context);
	    	addArtist.setLayoutParams(rparams);
	    	addArtist.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Medium);
	    	addArtist.setTextColor(Color.parseColor("#999999"));
	    	addArtist.setPadding(MainActivity.scaleSize(80), 0, 0, 0);
	    	addArtist.setText(displayArtist);
			rSearch.addView(addArtist);
			
			addRelative.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MainActivity.displayGenre.setVisibility(View.INVISIBLE);
					// Stops the current station's updates and audio before the new choice is
					// loaded.
					MainActivity.onnowHandler.removeCallbacksAndMessages(null);
					MainActivity.pTaskCancel = true;
					MainActivity.stopAudio();
					((TextView) v.findViewById(i + 1)).setBackgroundColor(0x66666666);
					// Clearing both favorites controls makes GetStation skip its favorites
					// branches and query with the relatedParameter set just below.
					MainActivity.favoritesArtistControl = "";
					MainActivity.favoritesControl = "";
					MainActivity.activeArtist = displayArtist;
					MainActivity.activeTitle = displayText;
					MainActivity.relatedParameter = "q=" + MainActivity.cleanParameter(displayArtist + " " + displayText);
					MainActivity.artistControl = displayArtist;
					MainActivity.titleControl = displayText;
					
					// commit() writes synchronously, so the chosen artist and title are stored
					// before the station lookup starts.
					SharedPreferences.Editor editor = MainActivity.preferences.edit();
					editor.putString("savedArtist", displayArtist);
					editor.putString("savedTitle", displayText);
					editor.commit();
					
					Log.e("GET SEARCH", displayArtist + " " + displayText);
					MainActivity.genreView.setVisibility(View.INVISIBLE);
					MainActivity.searchView.setVisibility(View.INVISIBLE);
					TouchListener.animationLock = 1;
					// Reset because GetStation advances topsongsIndex on each failed lookup.
					MainActivity.topsongsIndex = 0;
					TouchListener.removeOnnow("horizontal");
					MainActivity.songHistory = new String[0];
					new GetStation().execute();
				}
			});
	    }
	}
}
