/*
 * Checks that a fresh launch with nothing saved shows Top 40 as the genre and labels the three
 * arrow hints FAVES, NEXT and SEARCH.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsGenreAndArrowLabels() {
		MainActivity activity = App.launch();
		View main = activity.findViewById(R.id.layout_main);
		assertEquals("Top 40", ((TextView) activity.findViewById(R.id.activeGenre)).getText().toString());
		// The arrow labels are found under the main layout by tag rather than by id.
		assertEquals("FAVES", ((TextView) main.findViewWithTag("@+id/down_text")).getText().toString());
		assertEquals("NEXT", ((TextView) main.findViewWithTag("@+id/left_text")).getText().toString());
		assertEquals("SEARCH", ((TextView) main.findViewWithTag("@+id/up_text")).getText().toString());
	}
}
