/*
 * Checks searching for a song that no station is playing. An unknown query gets the no-match
 * message. A known song lists a station's current song under a heading, and tapping it tunes there
 * and saves its artist.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	MainActivity activity;

	/**
	 * Each search taps the field, appends the text and sends only an Enter key down, which is
	 * enough to run it.
	 */
	void search(String text) {
		EditText field = activity.findViewById(R.id.searchText);
		App.tapSearchField(activity);
		field.append(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	boolean lists(String... texts) {
		return App.texts(activity.findViewById(R.id.sub_search_layout)).equals(Arrays.asList(texts));
	}

	@Test
	public void aSongNotPlayingListsTheStationsLikelyToPlayItAndOneTunes() {
		activity = App.launch();
		// A drag up on the main view opens the search panel.
		App.swipe(activity.findViewById(R.id.layout_main), 280, 380, 280, 60);

		search("Zzyzx");
		assertTrue(App.waitFor(5000, () -> lists("We couldn't find a match for your search.\nPlease try again using a different artist.")));

		search("Wonderwall");
		assertTrue(App.waitFor(5000, () -> lists("Stations likely to play it soon.", "Smells Like Teen Spirit", "Nirvana")));
		ViewGroup results = activity.findViewById(R.id.sub_search_layout);
		// Tapping the listed song's row is expected to tune to KNIN, show that song and store
		// Nirvana as the saved artist.
		results.getChildAt(2).performClick();
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: KNIN") && MainActivity.playerStatus == 1));
		assertEquals("Smells Like Teen Spirit", App.text(activity, R.id.titleView));
		assertEquals("Nirvana", App.text(activity, R.id.artistView));
		assertEquals("Nirvana", PreferenceManager.getDefaultSharedPreferences(activity).getString("savedArtist", ""));
	}
}
