package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoughLight;
import standin.Host;

/** Job 2: a light in range is listed; one that comes later is listed after a pull-down. */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

	@Test
	public void lightsInRangeAreListedAndAPullDownFindsNewcomers() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		View row = AppRun.lightRow(home, AppRun.A);
		assertEquals("Bough_LED_1", ((TextView) row.findViewById(R.id.hflist_single_led_name)).getText());
		assertEquals("100%", ((TextView) row.findViewById(R.id.hflist_bright_num)).getText());

		BoughLight.at(AppRun.B).setInRange(true);
		// No scan runs once every light found is paired.
		Host.run(3000);
		assertNull(AppRun.lightRow(home, AppRun.B));

		AppRun.drag(AppRun.lightList(home), 300);
		AppRun.until("the newcomer is listed", 10, () -> AppRun.lightRow(home, AppRun.B) != null);
		assertEquals("Bough_LED_2", ((TextView) AppRun.lightRow(home, AppRun.B)
				.findViewById(R.id.hflist_single_led_name)).getText());
	}
}
