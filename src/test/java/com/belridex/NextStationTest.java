/*
 * Checks that a fling left with the default genre tunes to one of two stations and loads art and
 * an artist. A second fling must tune to the other station and change the song title.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextStationTest {

	@Test
	public void flingLeftTunesToAStationOfTheGenreAndThenAnother() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		ImageView art = activity.findViewById(R.id.imageView1);
		// Art counts as loaded once the view holds a bitmap that Robolectric reports as not made
		// from a resource (id -1).
		assertTrue(App.waitFor(5000, () -> art.getDrawable() instanceof BitmapDrawable && shadowOf(art.getDrawable()).getCreatedFromResId() == -1));
		String callsign = App.text(activity, R.id.callsignView), title = App.text(activity, R.id.titleView);
		assertTrue(callsign.equals("On: KTOP") || callsign.equals("On: WHIT"));
		assertNotEquals("", App.text(activity, R.id.artistView));

		assertTrue(App.next(activity));
		assertEquals(callsign.equals("On: KTOP") ? "On: WHIT" : "On: KTOP", App.text(activity, R.id.callsignView));
		assertTrue(App.waitFor(5000, () -> !App.text(activity, R.id.titleView).equals(title)));
	}
}
