/*
 * Task with no background work whose completion, on the UI thread, makes MainActivity.playImage
 * visible.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class showImage extends AsyncTask<Void, Void, JSONArray> {

	@Override
	protected JSONArray doInBackground(Void... arg0) {
    	return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
    	MainActivity.playImage.setVisibility(View.VISIBLE);
    }
}
