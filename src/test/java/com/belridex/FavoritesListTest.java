/*
 * Seeds three favorite stations and three favorite songs, then checks the favorites section of the
 * genre panel. It checks their listed order, the art loading, removal by swiping a row left, a
 * pull-down reload that rebuilds the rows, and tuning by tapping a song. Songs come first, each
 * shown as its title then its artist, and the stations follow.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesListTest {

	MainActivity activity;

	// The favorites part of the genre panel, up to the GENRES header.
	boolean lists(String... texts) {
		// App.texts walks the panel depth first, so the slice before GENRES holds the header and
		// each row's texts; if GENRES is missing, indexOf gives -1 and subList throws instead of
		// returning false.
		List<String> shown = App.texts(activity.findViewById(R.id.sub_genre_layout));
		return shown.subList(0, shown.indexOf("GENRES")).equals(Arrays.asList(texts));
	}

	@Test
	public void theGenrePanelListsFavoritesThatTuneSwipeAwayAndReload() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putString("favorites", "WJAZ, KROK, KTOP").putString("artistFavorites", "Queen, Taylor Swift, Harry Styles")
				.putString("titleFavorites", "Bohemian Rhapsody, Shake It Off, As It Was").commit();
		activity = App.launch();
		ViewGroup rows = activity.findViewById(R.id.sub_genre_layout);

		activity.findViewById(R.id.activeGenre).performClick();
		assertTrue(App.waitFor(5000, () -> lists("FAVORITES", "Shake It Off", "Taylor Swift", "As It Was", "Harry Styles",
				"Bohemian Rhapsody", "Queen", "WJAZ", "KROK", "KTOP")));
		// The wait passes once the image holds a drawable that Robolectric reports as not made
		// from a resource id (-1), that is, art loaded at run time.
		ImageView art = rows.findViewWithTag("@+id/favoritesImage0");
		assertTrue(App.waitFor(5000, () -> shadowOf(art.getDrawable()).getCreatedFromResId() == -1));

		// a station, then one below it; a song, then one listed after it in the stored lists
		App.swipe(rows.getChildAt(4), 250, 20, 90, 20);
		// Child 4 was WJAZ: the header comes first, then one child per song holding its title and
		// artist, then one child per station.
		assertTrue(App.waitFor(2000, () -> lists("FAVORITES", "Shake It Off", "Taylor Swift", "As It Was", "Harry Styles",
				"Bohemian Rhapsody", "Queen", "KROK", "KTOP")));
		// The swipes go from the highest index down, so each removal leaves the lower indexes in
		// place: child 5 is KTOP, child 3 is Bohemian Rhapsody and child 1 is Shake It Off.
		App.swipe(rows.getChildAt(5), 250, 20, 90, 20);
		App.swipe(rows.getChildAt(3), 250, 20, 90, 20);
		App.swipe(rows.getChildAt(1), 250, 20, 90, 20);
		assertTrue(App.waitFor(2000, () -> lists("FAVORITES", "As It Was", "Harry Styles", "KROK")));
		assertEquals("KROK", preferences.getString("favorites", ""));
		assertEquals("Harry Styles", preferences.getString("artistFavorites", ""));
		assertEquals("As It Was", preferences.getString("titleFavorites", ""));

		// The reload lists the same texts, so holding the current child lets the wait tell a
		// rebuilt row from the old one.
		View before = rows.getChildAt(2);
		App.pass(500);
		App.swipe(activity.findViewById(R.id.genre_layout), 150, 100, 150, 300);
		assertTrue(App.waitFor(5000, () -> lists("FAVORITES", "As It Was", "Harry Styles", "KROK") && rows.getChildAt(2) != before));

		// Child 1 is the one song left; tapping it is expected to tune to WHIT and show that
		// title.
		rows.getChildAt(1).performClick();
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: WHIT") && MainActivity.playerStatus == 1));
		assertEquals("As It Was", App.text(activity, R.id.titleView));
	}
}
