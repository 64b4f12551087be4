/*
 * Walks through the genre panel. A drag down on the main view opens it, and scrolling to its end
 * and dragging up past the end closes it. The genre label reopens it. Choosing a genre row saves
 * the genre, shortens the label, closes the panel and tunes to a station of that genre.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenreTest {

	@Test
	public void genrePanelPicksAGenreAndClosesPastItsEnd() {
		MainActivity activity = App.launch();
		View panel = activity.findViewById(R.id.genre_layout);
		ViewGroup genres = activity.findViewById(R.id.sub_genre_layout);

		App.swipe(activity.findViewById(R.id.layout_main), 280, 60, 280, 380);
		App.pass(1000);
		assertEquals(View.VISIBLE, panel.getVisibility());
		List<String> texts = App.texts(genres);
		// The three texts right after the GENRES header are the first genres, and the panel's last
		// text is the last genre.
		assertEquals(Arrays.asList("Top 40", "70s", "80s"), texts.subList(texts.indexOf("GENRES") + 1, texts.indexOf("GENRES") + 4));
		assertEquals("R & B", texts.get(texts.size() - 1));
		App.pass(1000);
		ScrollView scroll = (ScrollView) panel;
		// Scrolling far past the content stops at the bottom; checking that it moved confirms the
		// list is taller than the panel before the drag up past its end.
		scroll.scrollTo(0, 100000);
		assertTrue(scroll.getScrollY() > 0);
		App.swipe(scroll, 150, 300, 150, 100);
		assertTrue(App.waitFor(2000, () -> panel.getVisibility() == View.INVISIBLE));

		activity.findViewById(R.id.activeGenre).performClick();
		assertTrue(App.waitFor(2000, () -> panel.getVisibility() == View.VISIBLE));
		// Genre rows take plain numbers as ids; row 4 should be Adult Contemporary, whose label
		// then shows the short form Adult.
		View adult = genres.findViewById(4);
		assertEquals("Adult Contemporary", ((TextView) ((ViewGroup) adult).getChildAt(0)).getText().toString());
		adult.performClick();
		assertEquals("Adult", App.text(activity, R.id.activeGenre));
		assertEquals("Adult Contemporary", PreferenceManager.getDefaultSharedPreferences(activity).getString("savedGenre", ""));
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: WADU") && MainActivity.playerStatus == 1));
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}
}
