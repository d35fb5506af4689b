package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoughLight;
import standin.Host;

/** Job 2: lights in range are listed; one that comes later is listed after a pull-down. */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

	@Test
	public void lightsInRangeAreListedAndAPullDownFindsNewcomers() {
		// A pull-down while the first scan runs takes its place: each light is paired once.
		HomeActivity home = AppRun.start(AppRun.A, AppRun.B);
		// The drag lands while the first scan is still running, so it must replace that scan
		// rather than start a second pairing round.
		AppRun.drag(AppRun.lightList(home), 300);
		AppRun.pairedAndListed(home, AppRun.A, AppRun.B);
		// The extra time gives a duplicate pairing the chance to show up as a second connect
		// before the counts are read.
		Host.run(3000);
		assertEquals(1, BoughLight.at(AppRun.A).connects);
		assertEquals(1, BoughLight.at(AppRun.B).connects);
		View row = AppRun.lightRow(home, AppRun.A);
		assertEquals("Bough_LED_1", ((TextView) row.findViewById(R.id.hflist_single_led_name)).getText());
		assertEquals("100%", ((TextView) row.findViewById(R.id.hflist_bright_num)).getText());

		BoughLight.at(AppRun.C).setInRange(true);
		// No scan runs once every light found is paired.
		Host.run(3000);
		// C is in range now, but with no scan running it stays unlisted until someone pulls down.
		assertNull(AppRun.lightRow(home, AppRun.C));

		// Only this pull-down starts a new scan that can find C.
		AppRun.drag(AppRun.lightList(home), 300);
		AppRun.pairedAndListed(home, AppRun.C);
		assertEquals("Bough_LED_3", ((TextView) AppRun.lightRow(home, AppRun.C)
				.findViewById(R.id.hflist_single_led_name)).getText());
		// The saved lights stay known: each keeps its switch and shows no lighting icon.
		Host.run(3000);
		for (String saved : new String[] { AppRun.A, AppRun.B }) {
			assertTrue(saved, AppRun.shows(AppRun.lightRow(home, saved), R.id.hflist_single_led_switch));
			// The lighting icon marks a light that is not saved, so a saved light must show the
			// switch and never the icon.
			assertFalse(saved, AppRun.shows(AppRun.lightRow(home, saved), R.id.hflist_single_led_imgLighting));
		}
	}
}
