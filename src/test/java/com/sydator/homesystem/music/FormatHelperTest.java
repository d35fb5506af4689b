/*
 * Checks how the music screen turns milliseconds into a time and cuts long titles.
 */
package com.sydator.homesystem.music;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Times and titles as the music screen shows them. */
public class FormatHelperTest {

	@Test
	public void durationsShowWholeMinutesAndSeconds() {
		assertEquals("02:05", FormatHelper.formatDuration(125500));
		// Seconds are truncated, not rounded: 999 ms is still 0 s, and 6000000 ms shows 100
		// minutes with no hour field.
		assertEquals("00:00", FormatHelper.formatDuration(999));
		assertEquals("100:00", FormatHelper.formatDuration(6000000));
	}

	@Test
	public void longTitlesAreCut() {
		assertEquals("abc...", FormatHelper.formatTitle("abcdef", 3));
		assertEquals("abc", FormatHelper.formatTitle("abc", 3));
	}
}
