/*
 * Checks the two text escapes. Query values drop apostrophes and percent-encode spaces, dots,
 * asterisks, ampersands and pipes. Favorite names turn commas into %2C, and turn them back when
 * the second argument is not null.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void queryValuesEscapeWhatTheStationApiSplitsOnAndDropApostrophes() {
		assertEquals("Rock%20n%20Roll", MainActivity.cleanParameter("Rock 'n' Roll"));
		assertEquals("Mr%2E%20Big%2A", MainActivity.cleanParameter("Mr. Big*"));
		assertEquals("R%20%26%20B%7C", MainActivity.cleanParameter("R & B|"));
	}

	@Test
	public void favoriteNamesEscapeCommasAndGetThemBack() {
		assertEquals("Salt%2C Pepper", MainActivity.cleanFavorites("Salt, Pepper", null));
		assertEquals("Salt, Pepper", MainActivity.cleanFavorites("Salt%2C Pepper", "back"));
	}
}
