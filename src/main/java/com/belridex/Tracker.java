/*
 * Application subclass that keeps a map of Tracker objects keyed by TrackerName; getTracker is
 * synchronized and returns null for keys never stored.
 */
package com.belridex;

import android.app.Application;

import java.util.HashMap;

public class Tracker extends Application {
	public static int GENERAL_TRACKER = 0;

	private static final String PROPERTY_ID = "UA-XXXXXX-X";

	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		return mTrackers.get(trackerId);
	}
}
