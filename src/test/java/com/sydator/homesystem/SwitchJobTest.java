/*
 * Checks that a paired light's row switch sends on and off frames and that the light's state
 * follows.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoughLight;

/** Job 5: the row's switch turns the light on (at its brightness) and off over FFF3. */
@RunWith(RobolectricTestRunner.class)
public class SwitchJobTest {

	@Test
	public void theRowSwitchTurnsTheLightOnAndOff() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		BoughLight light = BoughLight.at(AppRun.A);
		Switch onOff = (Switch) AppRun.lightRow(home, AppRun.A).findViewById(R.id.hflist_single_led_switch);

		onOff.setChecked(true);
		// On puts 1 in the first byte, with the brightness, 100, in the fifth.
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 100, 0, 0, 0 }, AppRun.last(light));
		assertTrue(light.on);
		assertEquals(100, light.brightness);

		onOff.setChecked(false);
		// Off changes only the first byte to 0; the brightness byte stays 100.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 100, 0, 0, 0 }, AppRun.last(light));
		assertFalse(light.on);
	}
}
