/*
 * Checks that pressing the search button with an empty field shows the stored favorites at the
 * head of the genre panel and lists nothing among the search results.
 */
package com.belridex;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchEmptyTest {

	@Test
	public void anEmptySearchShowsTheFavorites() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("favorites", "WJAZ").commit();
		MainActivity activity = App.launch();
		App.swipe(activity.findViewById(R.id.layout_main), 280, 380, 280, 60);
		App.tapSearchField(activity);
		activity.findViewById(R.id.searchButton).performClick();
		// With one stored station and no stored songs, the panel starts with FAVORITES, then the
		// station, then GENRES.
		assertTrue(App.waitFor(5000, () -> App.texts(activity.findViewById(R.id.sub_genre_layout)).subList(0, 3)
				.equals(java.util.Arrays.asList("FAVORITES", "WJAZ", "GENRES"))));
		assertTrue(App.texts(activity.findViewById(R.id.sub_search_layout)).isEmpty());
	}
}
