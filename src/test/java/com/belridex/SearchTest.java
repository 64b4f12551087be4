/*
 * Goes through the search panel. Typing part of a name suggests an artist, and tapping the
 * suggestion lists that artist's songs with art. The search button and Enter both run a search,
 * and back closes the panel. Reopening the panel keeps the last results, a song row tunes to its
 * station and saves its artist, and tapping the artist opens those results again.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	MainActivity activity;

	/**
	 * Each key goes to the search field as a down then an up event, so it edits the field as a
	 * keyboard key would.
	 */
	void key(int keyCode) {
		activity.findViewById(R.id.searchText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.findViewById(R.id.searchText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// The rows the search lists: title and artist of each song.
	boolean lists(String... texts) {
		return App.texts(activity.findViewById(R.id.sub_search_layout)).equals(Arrays.asList(texts));
	}

	@Test
	public void suggestionButtonAndEnterSearchAndASongTunesToItsStation() {
		activity = App.launch();
		View panel = activity.findViewById(R.id.search_layout);
		ViewGroup results = activity.findViewById(R.id.sub_search_layout);
		EditText field = activity.findViewById(R.id.searchText);

		App.swipe(activity.findViewById(R.id.layout_main), 280, 380, 280, 60);
		assertTrue(App.waitFor(2000, () -> panel.getVisibility() == View.VISIBLE));
		App.tapSearchField(activity);
		field.append("tay");
		// The suggestion appears while typing, with no search sent yet.
		assertTrue(App.waitFor(5000, () -> lists("Taylor Swift")));
		results.getChildAt(0).performClick();
		assertTrue(App.waitFor(5000, () -> lists("Shake It Off", "Taylor Swift")));
		// Song art is found by its row tag; the wait passes once Robolectric reports the drawable
		// as not made from a resource (id -1).
		ImageView art = results.findViewWithTag("@+id/songImage0");
		assertTrue(App.waitFor(5000, () -> shadowOf(art.getDrawable()).getCreatedFromResId() == -1));

		App.tapSearchField(activity);
		field.append("like");
		activity.findViewById(R.id.searchButton).performClick();
		// Each song lists as its title then its artist, so two matches give four texts.
		assertTrue(App.waitFor(5000, () -> lists("Smells Like Teen Spirit", "Nirvana", "Someone Like You", "Adele")));
		ImageView second = results.findViewWithTag("@+id/songImage1");
		assertTrue(App.waitFor(5000, () -> shadowOf(second.getDrawable()).getCreatedFromResId() == -1));

		App.tapSearchField(activity);
		field.append("Nirvana");
		// KEYCODE_2 and KEYCODE_DEL go through the field's own key handling, adding and then
		// removing one character.
		key(KeyEvent.KEYCODE_2);
		assertEquals("Nirvana2", field.getText().toString());
		key(KeyEvent.KEYCODE_DEL);
		assertEquals("Nirvana", field.getText().toString());
		key(KeyEvent.KEYCODE_ENTER);
		assertTrue(App.waitFor(5000, () -> lists("Smells Like Teen Spirit", "Nirvana")));
		// Back sent to the field closes the search panel.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(App.waitFor(2000, () -> panel.getVisibility() == View.INVISIBLE));

		App.swipe(activity.findViewById(R.id.layout_main), 280, 380, 280, 60);
		// Reopening shows the previous results with no new search.
		assertTrue(App.waitFor(5000, () -> panel.getVisibility() == View.VISIBLE && lists("Smells Like Teen Spirit", "Nirvana")));
		results.getChildAt(0).performClick();
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: KNIN") && MainActivity.playerStatus == 1));
		assertEquals("Smells Like Teen Spirit", App.text(activity, R.id.titleView));
		assertEquals("Nirvana", PreferenceManager.getDefaultSharedPreferences(activity).getString("savedArtist", ""));

		// Tapping the playing song's artist opens the search panel on that artist's songs.
		activity.findViewById(R.id.artistView).performClick();
		assertTrue(App.waitFor(5000, () -> panel.getVisibility() == View.VISIBLE && lists("Smells Like Teen Spirit", "Nirvana")));
	}
}
