/*
 * Checks what happens when the playing station moves on to its next song. The title changes, the
 * favorite star resets to inactive, the new title appears in the song history, and the art is
 * replaced.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	@Test
	public void aNewSongOnTheStationReplacesTitleStarAndArt() {
		// Setting stations.period to 8 before launch is what the test relies on for a new song to
		// arrive inside the 12-second wait below.
		System.setProperty("stations.period", "8");
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		TextView title = activity.findViewById(R.id.titleView);
		ImageView art = activity.findViewById(R.id.imageView1);
		App.pass(1000);
		// Starring the first song makes the later reset to an inactive star visible.
		title.performClick();
		assertEquals(R.drawable.star_active, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
		String first = title.getText().toString(), artist = App.text(activity, R.id.artistView);
		Drawable firstArt = art.getDrawable();

		assertTrue(App.waitFor(12000, () -> !title.getText().toString().equals(first)));
		assertEquals(R.drawable.star_inactive, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(Arrays.asList(MainActivity.songHistory).contains(title.getText().toString()));
		assertTrue(App.waitFor(3000, () -> art.getDrawable() != firstArt));
		assertTrue(App.text(activity, R.id.callsignView).startsWith("On: "));
	}
}
