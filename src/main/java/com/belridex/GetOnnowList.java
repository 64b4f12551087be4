/*
 * Fetches what is playing now on the stations listed in GetRecommend.getOnnowList, and fills four
 * static parallel arrays (artist, title, callsign, station id) indexed by result position. On the
 * UI thread it adds a row to MainActivity.subSearch for each station with a non-empty artist,
 * title and callsign, and starts SearchArt after the last row. Each row's id is its array index.
 * Its click handler copies that entry into MainActivity, saves it to the preferences, and starts
 * GetOnnow_og and GetStream for the chosen station. Every run replaces the static arrays, which
 * click handlers and GetSearch read.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
public class GetOnnowList extends AsyncTask<Void, Integer, JSONArray> {

    /**
     * The most recently built row and its image view; each call to addText overwrites them.
     */
    public static RelativeLayout rSearch = null;
    public static ImageView songImage = null;
    HttpClient httpclient;
    static String activeArt = null;
    public static RelativeLayout addRelative;
    public static TextView addArtist;
    public static TextView addTitle;
    /**
     * The arrays start empty, so code that reads them before any request sees zero entries.
     */
    static String[] listArtist = new String[0];
    static String[] listTitle = new String[0];
    static String[] listCallsign = new String[0];
    static String[] listId = new String[0];
    String activeArtist = null;
    String activeTitle = null;
    String activeCallsign = MainActivity.activeCallsign;
    Bitmap outputImage = null;
    ImageView displayView = MainActivity.activeArt;
    String oldArtist = MainActivity.activeArtist;
    int initialSearch = MainActivity.initialSearch;
    int searchLength = 0;
    /**
     * The URL is built when the task is constructed, so GetRecommend.getOnnowList must be set
     * before new GetOnnowList().
     */
    String queryUrl = "http://api.dar.fm/onnow_api.php?callsign_list="
            + GetRecommend.getOnnowList
            + "&callback=?&control=1&callback=json&partner_token=" + MainActivity.partnerToken;

    @Override
    protected JSONArray doInBackground(Void... params) {
        HttpPost httppost = new HttpPost(queryUrl);
        httppost.setHeader("Content-type", "application/json");
        InputStream inputStream = null;
        String result = null;
        try {
            httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            inputStream = entity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();

            JSONObject jObject = new JSONObject(result);
            JSONArray jArray = jObject.getJSONArray("result");
            // The arrays are replaced by new ones sized to the result count, not filled in place,
            // so earlier references (such as GetSearch's) keep the old data.
            searchLength = jArray.length();
            listArtist = new String[searchLength];
            listTitle = new String[searchLength];
            listCallsign = new String[searchLength];
            listId = new String[searchLength];

            if (searchLength != 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject oneObject = jArray.getJSONObject(i);
                    // Only the first event of each station is read. It comes back as a string and
                    // is parsed again as an object; a station without events gets empty names.
                    if (new JSONArray(oneObject.optString("events", "[]")).length() > 0) {
                        String oneArray = oneObject.getString("events");
                        JSONArray eventsArray = new JSONArray(oneArray);
                        String eventsString = eventsArray.getString(0);
                        JSONObject eventsObject2 = new JSONObject(eventsString);
                        listArtist[i] = eventsObject2.getString("artist");
                        listTitle[i] = eventsObject2.getString("title");
                    } else {
                        listArtist[i] = "";
                        listTitle[i] = "";
                    }
                    // A missing callsign or station_id throws into the catch. The entries after it
                    // stay null, and onPostExecute skips them because TextUtils.isEmpty treats
                    // null as empty.
                    listCallsign[i] = oneObject.getString("callsign");
                    listId[i] = oneObject.getString("station_id");
                }

                // GetSearch shares listArtist and listTitle themselves.
                GetSearch.simpleArtist = listArtist;
                GetSearch.simpleSearch = listTitle;

                // These resets happen only when at least one station came back.
                MainActivity.iteration = 0;
                MainActivity.activeSearchArtist = "";
            }
        } catch (Exception e) {
            Log.e("GETLIST", e.toString());
        }
        // The client's connections are released after every request, including failed ones.
        httpclient.getConnectionManager().shutdown();
        return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        // Rows keep their index into the arrays, which the click handler and SearchArt read back.
        for (int i = 0; i < searchLength; i++) {
            if (!TextUtils.isEmpty(listArtist[i]) && !TextUtils.isEmpty(listTitle[i])
                    && !TextUtils.isEmpty(listCallsign[i])) {
                addText(listArtist[i], listTitle[i], listCallsign[i], i);
                // SearchArt starts only if the final entry passes the check; when the last station
                // has no song, this loop starts no art fetch.
                if (i == searchLength - 1) {
                    MainActivity.loadArt = true;
                    new SearchArt().execute();
                }
            }
        }
    }

    /**
     * Builds one row: a 200x200 logo placeholder, the title to its right (left padding 220 clears
     * the image), and the artist placed below the title.
     */
    public void addText(String artist, String title, String callsign, int i) {
        ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ActionBar.LayoutParams iparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        addRelative = new RelativeLayout(MainActivity.context);
        addRelative.setLayoutParams(lparams);
        addRelative.setTag("@+id/relativeLayout" + i);
        // The row's id is its array index; the click handler reads it back with v.getId().
        addRelative.setId(i);
        MainActivity.subSearch.addView(addRelative);
        rSearch = addRelative;

        songImage = new ImageView(MainActivity.context);
        songImage.setImageResource(R.drawable.logo);
        songImage.setLayoutParams(iparams);
        songImage.getLayoutParams().width = 200;
        songImage.getLayoutParams().height = 200;
        songImage.setPadding(0, 0, 0, 0);
        songImage.setTag("@+id/songImage" + i);
        if (rSearch != null) {
            rSearch.addView(songImage);
            addTitle = new TextView(MainActivity.context);
            addTitle.setLayoutParams(lparams);
            addTitle.setTextAppearance(MainActivity.context,
                    android.R.style.TextAppearance_Large);
            addTitle.setTextColor(Color.parseColor("#FFFFFF"));
            // Id i+1 gives the artist view something to anchor to; the BELOW rule is resolved
            // among this row's own children.
            addTitle.setId(i + 1);
            addTitle.setPadding(220, 20, 0, 0);
            addTitle.setText(title);
            rSearch.addView(addTitle);
            rparams.addRule(RelativeLayout.BELOW, i + 1);

            addArtist = new TextView(MainActivity.context);
            addArtist.setLayoutParams(rparams);
            addArtist.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Medium);
            addArtist.setTextColor(Color.parseColor("#999999"));
            addArtist.setPadding(220, 0, 0, 20);
            addArtist.setText(artist);
            rSearch.addView(addArtist);

            addRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.displayGenre.setVisibility(View.INVISIBLE);
                    // Passing null removes every pending callback and message, which stops any
                    // queued on-now refresh for the previous station.
                    MainActivity.onnowHandler.removeCallbacksAndMessages(null);
                    MainActivity.pTaskCancel = true;
                    MainActivity.stopAudio();
                    // The index reads the static arrays at click time, so they must still be the
                    // ones this row was built from.
                    int index = v.getId();
                    v.setBackgroundColor(0x66666666);

                    MainActivity.activeCallsign = listCallsign[index];
                    MainActivity.activeArtist = listArtist[index];
                    MainActivity.activeTitle = listTitle[index];
                    MainActivity.activeId = listId[index];
                    MainActivity.artistControl = listArtist[index];
                    MainActivity.titleControl = listTitle[index];
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    editor.putString("savedArtist", listArtist[index]);
                    editor.putString("savedTitle", listTitle[index]);
                    editor.putString("savedCallsign", listCallsign[index]);
                    // commit writes the preferences synchronously before playback is switched.
                    editor.commit();
                    // GetOnnow_og builds its URL from MainActivity.activeId when it is
                    // constructed, so activeId must already be set above.
                    new GetOnnow_og().execute();
                    MainActivity.genreView.setVisibility(View.INVISIBLE);
                    MainActivity.searchView.setVisibility(View.INVISIBLE);
                    // The lock is held only around removeOnnow and showCallsign and is released
                    // right after GetStream is started.
                    TouchListener.animationLock = 1;
                    TouchListener.removeOnnow("horizontal");
                    TouchListener.showCallsign();
                    new GetStream().execute();
                    TouchListener.animationLock = 0;
                    MainActivity.animSem = 0;
                }
            });
        }
    }
}
