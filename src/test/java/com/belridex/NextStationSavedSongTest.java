/*
 * Checks that, with a saved artist and title, the first fling left tunes to one of the two
 * stations the test expects for that artist.
 */
package com.belridex;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NextStationSavedSongTest {

	@Test
	public void flingAfterASavedSongTunesToAStationRecommendedForItsArtist() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("savedArtist", "Toto").putString("savedTitle", "Africa").commit();
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		String callsign = App.text(activity, R.id.callsignView);
		// Either station may come first, so both are accepted; the callsign itself is the failure
		// message.
		assertTrue(callsign, callsign.equals("On: WEGT") || callsign.equals("On: KROK"));
	}
}
