/*
 * Builds one search from the saved artist/title favorite pairs, sends it to the playlist service
 * on a background thread, and keeps the parsed "result" array in the jArray field for the UI step.
 * On the UI thread, onPostExecute first adds a row for each saved callsign through addCallsigns.
 * It then adds one row per returned song, starts a FavoritesArt task for each, and puts a
 * "FAVORITES" header at the top of MainActivity.genreLayout. The class shares state through
 * MainActivity statics, the preferences, and GetSearch.simpleSearch/simpleArtist, which receive
 * the same array objects used here.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetOnnowFavorites extends AsyncTask<Void, Integer, JSONArray> {

    HttpClient httpclient;

    String activeArtist = null;
    String activeTitle = null;
    String activeCallsign = MainActivity.activeCallsign;
    Bitmap outputImage = null;
    static String activeArt = null;
    ImageView displayView = MainActivity.activeArt;

    int searchLength = 0;

    String queryParameter = "";
    String queryUrl = "";

    static String[] favorites = MainActivity.favorites;
    String[] artistFavorites = MainActivity.artistFavorites;
    String[] titleFavorites = MainActivity.titleFavorites;

    String jString = null;
    JSONArray jArray = null;
    JSONObject jObject = null;

    @Override
    protected JSONArray doInBackground(Void... params) {

        // searchLength comes from the artist list, and the loop below also indexes titleFavorites
        // with it, so the title array must hold at least as many entries as the artist array.
        if (MainActivity.artistFavorites != null)
            searchLength = MainActivity.artistFavorites.length;
        if (MainActivity.artistFavorites != null) {
            // Build one query of artist/title pairs joined by "|"
            for (int i = 0; i < searchLength; i++) {
                // Each pair becomes "(@artist%20<artist>%20@title%20<title>)" after
                // cleanParameter, trim and removal of apostrophes.
                queryParameter += "(@artist%20"
                        + MainActivity.cleanParameter(MainActivity.artistFavorites[i]).trim().replaceAll("'", "")
                        + "%20@title%20"
                        + MainActivity.cleanParameter(MainActivity.titleFavorites[i]).trim().replaceAll("'", "")
                        + ")";
                // The separator goes only between pairs: with two favorites, i=0 appends it and
                // i=1 does not, giving pair0 + sep + pair1.
                if (i < searchLength - 1)
                    queryParameter += MainActivity.cleanParameter("|");
            }

            queryUrl = "http://api.dar.fm/playlist.php?q=" + queryParameter
                    + "&callback=json&unique=1&partner_token="
                    + MainActivity.partnerToken;

            HttpPost httppost = new HttpPost(queryUrl);
            httppost.setHeader("Content-type", "application/json");
            InputStream inputStream = null;
            String result = null;

            try {
                httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity(); // get response
                inputStream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // The reply must be a JSON object holding a "result" array; anything else throws
                // and is only logged in the catch below, leaving jArray null so onPostExecute adds
                // no song rows.
                jObject = new JSONObject(result);
                jArray = jObject.getJSONArray("result");
                // Wrapping the array in a one-element list makes the string the array text inside
                // an extra pair of brackets, for example "[[...]]".
                jString = Arrays.asList(new JSONArray[]{jArray}).toString();
                // searchLength is reused here to hold the number of returned songs.
                searchLength = jArray.length();

                // Only the first result's artist is read; a JSON null artist becomes an empty
                // string.
                if (searchLength != 0) {
                    JSONObject oneObject = jArray.getJSONObject(0);
                    if (!(oneObject.isNull("artist"))) {
                        activeArtist = oneObject.getString("artist");
                    } else {
                        activeArtist = "";
                        Log.e("ONNOW NONCRITICAL ERROR",
                                "NO ARTIST OR TITLE: " + queryUrl);
                    }
                }
            } catch (Exception e) {
                Log.e("ONNOW FAVORITES EXCEPTION", MainActivity.activeCallsign + " " + e.toString());
            }

            // Shutting down the connection manager releases the client's connections once the
            // request is done, whether or not it succeeded.
            httpclient.getConnectionManager().shutdown();
            // The task result is always null; onPostExecute reads the jArray field instead.
            return null;
        }
        return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        // Callsign rows are added before any song rows.
        addCallsigns();
        // When the preference is set, it replaces the arrays captured at construction, split on
        // commas: "A,B" gives ["A","B"], so a name containing a comma becomes two entries.
        if (!(MainActivity.preferences.getString("artistFavorites", "")
                .equals(""))) {
            artistFavorites = MainActivity.preferences.getString(
                    "artistFavorites", "").split(",");
            titleFavorites = MainActivity.preferences.getString(
                    "titleFavorites", "").split(",");
        }

        // GetSearch receives these same array objects, not copies.
        GetSearch.simpleSearch = titleFavorites;
        GetSearch.simpleArtist = artistFavorites;

        if ((artistFavorites != null) && (jArray != null)) {
            for (int i = 0; i < jArray.length(); i++) {
                String artistTemp = "";
                String titleTemp = "";
                // A missing artist or title key throws; that entry is skipped, but i stays the
                // result index, so the rows that are added keep their original positions.
                try {
                    artistTemp = jArray.getJSONObject(i).getString("artist");
                    titleTemp = jArray.getJSONObject(i).getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                GetFavorites.addTextView(null, i, "title", artistTemp,
                        titleTemp);
                // FavoritesArt gets one row of {artist, title, index as text}; for example, index
                // 3 is passed as "3".
                new FavoritesArt().execute(new String[][]{new String[]{
                        artistTemp, titleTemp, i + ""}});
            }
            MainActivity.favoritesIteration = 0;
        }

        ActionBar.LayoutParams rparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        RelativeLayout headerContainer = new RelativeLayout(MainActivity.context);
        headerContainer.setTag("favorites");
        headerContainer.setPadding(0, 0, 0, 20);
        headerContainer.setLayoutParams(rparams);
        // Adding at position 0 puts the header above everything already in genreLayout, including
        // the rows just added.
        MainActivity.genreLayout.addView(headerContainer, 0);
        TextView headerText = new TextView(MainActivity.context);
        headerText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Small);
        headerText.setTextColor(Color.parseColor("#FFFFFF"));
        headerText.setBackgroundColor(Color.parseColor("#333333"));
        headerText.setPadding(20, 20, 0, 20);
        headerText.setText("FAVORITES");
        headerText.setLayoutParams(rparams);
        headerContainer.addView(headerText);

    }

    /**
     * Reads the comma-separated "favorites" preference. An empty value leaves favorites null, so
     * no rows are added and gettingFavorites is not changed.
     */
    static void addCallsigns() {
        favorites = null;
        if (!(MainActivity.preferences.getString("favorites", "").equals(""))) {
            favorites = MainActivity.preferences.getString("favorites", "")
                    .split(",");
        }
        if (favorites != null) {
            for (int i = 0; i < favorites.length; i++) {

                GetFavorites.addTextView(favorites[i], i,
                        "callsign", null, null);
                // The flag is cleared only when the last callsign row has been added.
                if (i >= favorites.length - 1) {
                    MainActivity.gettingFavorites = false;
                }
            }
        }
    }
}
