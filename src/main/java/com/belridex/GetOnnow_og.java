/*
 * Polls the playlist service for the song now playing on MainActivity.activeId and writes the
 * artist and title into MainActivity. Each run schedules the next one on onnowHandler 2000 ms
 * later, both from onPostExecute and from the error path. Clearing the handler before each post
 * keeps only one pending poll. When the title changes, or forceOnnow is set, it starts GetArt,
 * appends the title to songHistory and updates the artist and title text. A set killOnnow flag
 * skips one update and is then cleared.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
public class GetOnnow_og extends AsyncTask<Void, Integer, JSONArray> {

    HttpClient httpclient;
    String activeArtist = null;
    String activeTitle = null;
    String activeCallsign = MainActivity.activeCallsign;
    Bitmap outputImage = null;
    static String activeArt = null;
    ImageView displayView = MainActivity.activeArt;
    /**
     * Snapshots taken at construction, because doInBackground overwrites
     * MainActivity.activeArtist/activeTitle before onPostExecute compares against them.
     */
    String oldArtist = MainActivity.activeArtist;
    String oldTitle = MainActivity.activeTitle;
    int initialSearch = MainActivity.initialSearch;
    int searchLength = 0;
    /**
     * Built at construction, so it uses the station id current at that moment.
     */
    String queryUrl = "http://api.dar.fm/playlist.php?station_id="
            + MainActivity.activeId + "&callback=json&partner_token="
            + MainActivity.partnerToken;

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
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
            JSONObject jObject = new JSONObject(result);
            JSONArray jArray = jObject.getJSONArray("result");
            searchLength = jArray.length();
            if (searchLength != 0) {
                JSONObject oneObject = jArray.getJSONObject(0);
                if (!(oneObject.isNull("artist"))) {
                    activeArtist = oneObject.getString("artist");
                } else {
                    activeArtist = "";
                    Log.e("ONNOW NONCRITICAL ERROR", "NO ARTIST OR TITLE: "
                            + queryUrl);
                }
                // The title is required; a missing key throws into the catch, and searchLength is
                // already non-zero at that point.
                activeTitle = oneObject.getString("title");
                MainActivity.activeArtist = activeArtist;
                MainActivity.activeTitle = activeTitle;
            }
        } catch (Exception e) {
            Log.e("ONNOW EXCEPTION", MainActivity.activeCallsign + " "
                    + e.toString());
            // On failure, any pending poll is cleared and another is posted 2 s later;
            // onPostExecute still runs, clears it and posts again, so one poll stays queued.
            MainActivity.onnowHandler.removeCallbacksAndMessages(null);
            MainActivity.onnowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.initialSearch = 0;
                    new GetOnnow_og().execute();
                }
            }, 2000);
        }

        httpclient.getConnectionManager().shutdown();
        return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        Log.v("ONNOW", activeCallsign + " : " + activeArtist + " - "
                + activeTitle);
        // This reschedule happens on every run, even when killOnnow skips the update.
        MainActivity.onnowHandler.removeCallbacksAndMessages(null);
        MainActivity.onnowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.initialSearch = 0;
                new GetOnnow_og().execute();
            }
        }, 2000);

        // killOnnow suppresses exactly one update and is reset here.
        if (!(TouchListener.killOnnow)) {
            if (searchLength != 0) {
                if ((outputImage != null) && (activeArt != "")) {
                    displayView.setImageBitmap(outputImage);
                }
                String[] oldArtistArray = oldArtist.split(" ");
                String[] oldTitleArray = oldTitle.split(" ");
                int oldArtistCount = 0;

                for (int i = 0; i < oldArtistArray.length; i++) {
                    if (activeArtist.indexOf(oldArtistArray[i]) > -1) {
                        oldArtistCount++;
                    }
                }
                // Only a title change or forceOnnow triggers an update; the same title with a
                // different artist changes nothing here.
                if (!(activeTitle.equals(oldTitle)) || (MainActivity.forceOnnow)) {
                    Log.v("UPDATE ONNOW", activeCallsign + " : " + activeArtist
                            + " - " + activeTitle);

                    new GetArt().execute();
                    MainActivity.activeArtist = activeArtist;
                    MainActivity.activeTitle = activeTitle;
                    // The history grows by one: a length-3 array becomes length 4, with the new
                    // title at index 3.
                    String[] temp = new String[MainActivity.songHistory.length + 1];
                    for (int i = 0; i < MainActivity.songHistory.length; i++)
                        temp[i] = MainActivity.songHistory[i];
                    MainActivity.songHistory = temp;
                    MainActivity.songHistory[MainActivity.songHistory.length - 1] = activeTitle;
                    TouchListener.truncateText(MainActivity.displayArtist,
                            activeArtist);
                    TouchListener.truncateText(MainActivity.displayTitle,
                            activeTitle);
                }
            }
        } else
            TouchListener.killOnnow = false;

        // forceOnnow is cleared after every run, whether or not an update happened.
        MainActivity.forceOnnow = false;
    }
}
