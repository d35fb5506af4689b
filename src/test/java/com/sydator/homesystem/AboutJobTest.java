/*
 * Starts the app and taps the home screen's version icon. It then checks that the started about
 * screen's English text mentions BLE, taps that screen's back icon, and checks that the screen is
 * finishing.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the top-left icon opens the about screen; its back icon closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Test
	public void aboutScreenOpensAndItsBackIconClosesIt() {
		HomeActivity home = AppRun.start();
		home.findViewById(R.id.img_version).performClick();
		// open asserts that the activity the home screen started is VersionActivity before it
		// builds it.
		VersionActivity about = AppRun.open(home, VersionActivity.class).get();
		assertTrue(((TextView) about.findViewById(R.id.tv_english_info)).getText().toString()
				.contains("Bluetooth 4.0 (BLE)"));
		about.findViewById(R.id.img_back_to_home).performClick();
		assertTrue(about.isFinishing());
	}
}
