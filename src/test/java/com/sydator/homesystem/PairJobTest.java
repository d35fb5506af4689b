package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BoughLight;

/** Job 3: a new light is paired through FFF1/FFF2, saved, and its row shows the switch. */
@RunWith(RobolectricTestRunner.class)
public class PairJobTest {

	@Test
	public void aNewLightIsPairedAndSaved() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		assertTrue(BoughLight.at(AppRun.A).isPaired());
		assertFalse(AppRun.shows(AppRun.lightRow(home, AppRun.A), R.id.hflist_single_led_progressBar));

		Context app = RuntimeEnvironment.getApplication();
		assertEquals(AppRun.A, app.getSharedPreferences("sp_address", 0).getString(AppRun.A, null));
		SharedPreferences devices = app.getSharedPreferences("deviceInfo", 0);
		assertEquals(16, home.readDeviceInfo(AppRun.A).getConnectedCode().length());
		assertTrue(devices.contains(AppRun.A));
	}
}
