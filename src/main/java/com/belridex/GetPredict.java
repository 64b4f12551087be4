/*
 * Produces search suggestions for MainActivity.predictSearch by sending it, wrapped in asterisks,
 * to the song/artist service and listing each returned string as a tappable row in
 * MainActivity.subSearch. MainActivity.predictLock gates the task: when it is set, no request is
 * made and the task cancels itself. Tapping a suggestion sets the lock, makes the suggestion the
 * active search and starts GetSearch. This class never clears the lock.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetPredict extends AsyncTask<Void, Void, JSONArray> {

    HttpClient httpclient;
    /**
     * Cleaned once, when the task is constructed.
     */
    String predictSearch = MainActivity.cleanParameter(MainActivity.predictSearch);
    public String[] predictArray;
    public String predictUrl;
    public static TextView addText;

    @Override
    protected JSONArray doInBackground(Void... params) {
        if (!MainActivity.predictLock) {
            // pTaskCancel is true while a request may be in flight and is set back to false in
            // onPostExecute.
            MainActivity.pTaskCancel = true;
            if (isCancelled()) {
                Log.e("ASYNC", "CANCELLED");
            }
            httpclient = new DefaultHttpClient();
            // A cleaned term "abc" becomes "*abc*".
            predictUrl = "http://api.dar.fm/songartist.php?search_term=*"
                    + predictSearch + "*&callback=json&partner_token="
                    + MainActivity.partnerToken;
            HttpPost httppost = new HttpPost(predictUrl);
            httppost.setHeader("Content-type", "application/json");

            try {
                HttpResponse response = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(),
                                "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String result = sb.toString();
                JSONObject jObject = new JSONObject(result);
                JSONArray jArray = jObject.getJSONArray("result");
                // Each suggestion is read as it came, commas, quotes and brackets included.
                predictArray = new String[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    predictArray[i] = jArray.getString(i);
                }
            } catch (Exception e) {
                Log.e("GET PREDICT", "EXCEPTION: " + e.toString());
            }
            // The connections are released whether or not parsing succeeded.
            httpclient.getConnectionManager().shutdown();
        } else {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the current
            // list in subSearch is left as it is.
            cancel(true);
        }
        return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        MainActivity.pTaskCancel = false;
        // The old list is cleared first, so a failed request (predictArray still null) leaves
        // subSearch empty.
        MainActivity.subSearch.removeAllViews();
        if (predictArray == null) {
            return;
        }
        for (int i = 0; i < predictArray.length; i++) {
            addTextView(predictArray[i].toString(), i);
        }
    }

    public void addTextView(final String displayText, int i) {
        ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // Rows are added only while predictLock is clear; i is used only in the tag.
        if (!MainActivity.predictLock) {
            addText = new TextView(MainActivity.context);
            addText.setLayoutParams(lparams);
            addText.setTextAppearance(MainActivity.context,
                    android.R.style.TextAppearance_Large);
            addText.setTextColor(Color.parseColor("#FFFFFF"));
            addText.setPadding(10, 20, 0, 20);
            addText.setTag("@+id/predictText" + i);
            addText.setText(displayText);
            MainActivity.subSearch.addView(addText);
        }
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.exactMatch = true;
                MainActivity.predictLock = true;
                MainActivity.hide_keyboard_from(MainActivity.context,
                        MainActivity.subSearch);
                MainActivity.subSearch.removeAllViews();
                // No id is set on these rows, so getId returns View.NO_ID (-1), which appears only
                // in the log.
                int index = v.getId();
                Log.e("TEST CLICK", index + " " + displayText);
                MainActivity.activeSearch = displayText;
                MainActivity.searchText.setText(displayText);
                addText.setBackgroundColor(0x66666666);
                // GetSearch runs with exactMatch set and activeSearch holding the tapped text.
                new GetSearch().execute();
            }
        });
    }
}
