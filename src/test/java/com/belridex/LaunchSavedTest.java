/*
 * Checks that launch shows the saved genre and cleans the stored song favorites, dropping the
 * entry whose artist is the text null together with the title at the same position.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchSavedTest {

	@Test
	public void launchRestoresSavedGenreAndDropsNullSongFavorites() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putString("savedGenre", "Jazz").putString("artistFavorites", "Abba, null, Blur")
				.putString("titleFavorites", "Waterloo, Gone, Song 2").commit();
		MainActivity activity = App.launch();
		assertEquals("Jazz", ((TextView) activity.findViewById(R.id.activeGenre)).getText().toString());
		// Gone is second in the title list, matching the second artist, so both lists lose their
		// second entry and keep the other two in order.
		assertEquals("Abba, Blur", preferences.getString("artistFavorites", ""));
		assertEquals("Waterloo, Song 2", preferences.getString("titleFavorites", ""));
	}
}
