/*
 * Checks that tapping the title of the playing song adds its artist and title to the stored
 * favorite lists, with the comma in the artist escaped as %2C, and that the star turns active. A
 * second tap must remove exactly that pair and turn the star inactive again.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSongTest {

	@Test
	public void tappingTheTitleStoresTheSongWithItsCommaEscapedAndTappingAgainDropsIt() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// another artist's song of the same title is saved already
		preferences.edit().putString("savedGenre", "70s").putString("artistFavorites", "Daughtry")
				.putString("titleFavorites", "September").commit();
		// The test counts on the saved 70s genre leading the first fling to the artist the
		// assertions below name.
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		App.pass(1000);
		assertEquals("Earth, Wind and Fire", App.text(activity, R.id.artistView));
		TextView title = activity.findViewById(R.id.titleView);

		title.performClick();
		// The new pair goes after ", " behind the existing entries, so the title list holds the
		// same title twice and only the artist list tells the two apart.
		assertEquals("Daughtry, Earth%2C Wind and Fire", preferences.getString("artistFavorites", ""));
		assertEquals("September, September", preferences.getString("titleFavorites", ""));
		assertEquals(R.drawable.star_active, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());

		title.performClick();
		assertEquals("Daughtry", preferences.getString("artistFavorites", ""));
		assertEquals("September", preferences.getString("titleFavorites", ""));
		assertEquals(R.drawable.star_inactive, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}
