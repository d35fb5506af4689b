/*
 * Launches the home screen with no lights and checks the start-up chain: the single-light tab is
 * shown, BleService is started and bound, and a Bluetooth LE scan callback is registered. It then
 * recreates and destroys the activity, checking that the tabs are not duplicated and that the
 * scans stop.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.sydator.homesystem.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.Host;

/** Job 1: the launcher opens the single-light tab, BleService is started and bound, a scan runs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void launcherOpensSingleTabBindsServiceAndScans() {
		HomeActivity home = AppRun.start();
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
		assertTrue(shown instanceof SingleLedFragment);
		assertTrue(shown.isVisible());
		// The next started service recorded by the application shadow must be BleService.
		assertEquals(BleService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		ShadowBluetoothAdapter radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
		assertFalse(radio.getLeScanCallbacks().isEmpty());

		// Recreated, as on a rotation, home keeps one page of each tab, and the tabs still switch.
		home.findViewById(R.id.img_led_group).performClick();
		Host.run(300);
		home = AppRun.homeScreen.recreate().get();
		Host.run(300);
		// Two children mean one page per tab after recreation, none added again.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.home_fragment_container)).getChildCount());
		home.findViewById(R.id.img_led_single).performClick();
		Host.run(300);
		// The tab fragments are looked up by their tags, single and group; switching back must
		// show single and hide group.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("single").isVisible());
		assertFalse(home.getSupportFragmentManager().findFragmentByTag("group").isVisible());

		// Leaving ends the scans.
		AppRun.homeScreen.pause().stop().destroy();
		// The scans are given time to stop before the radio's callback list is checked.
		Host.run(3000);
		assertTrue(radio.getLeScanCallbacks().isEmpty());
	}
}
