/*
 * Slides a View horizontally from a base X to an end X in 100 steps about 20 ms apart, using
 * static counters that every caller shares.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

@SuppressLint("NewApi")
abstract public class RalroTor extends AsyncTask<String, Void, String> {
		static int start=0;
		static int end=100;
		static int currentTime=start;
		static float basePosX=0;
		static float ending=0;
		
		public static void startAnimation(final Object display, float base, float endX, int cycle) {
			 // set parameters at runtime, not initialization. (static)
			 if (cycle==0) {
			 currentTime=start;
			 basePosX=base;
			 ending=endX;
			 }

		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			public void run() {
				// Example: with base 0 and end 200, step 50 sets X to 100, and step 100 lands on
				// 200 and stops re-posting.
				if (currentTime <end) {
					h.postDelayed(this, 20);
					currentTime=currentTime+1;
					// Move linearly from basePosX towards ending, 1% per step
					float nextPosX = (float) (basePosX - 0.01*currentTime*(basePosX-ending));
					((View) display).setX(nextPosX);
				}
			}
		}, 1);
	}
}
