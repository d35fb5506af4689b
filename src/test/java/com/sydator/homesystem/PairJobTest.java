package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BoughLight;
import standin.Host;

/** Job 3: a new light is paired through FFF1/FFF2, saved, and its row shows the switch. */
@RunWith(RobolectricTestRunner.class)
public class PairJobTest {

	@Test
	public void aNewLightIsPairedAndSaved() {
		// A connects but does not answer discovery at first: the app lets it go and tries again.
		HomeActivity home = AppRun.start(AppRun.A, AppRun.B);
		BoughLight a = BoughLight.at(AppRun.A);
		BoughLight b = BoughLight.at(AppRun.B);
		a.answersDiscovery = false;
		// A that does not answer discovery is dropped after its first connect.
		AppRun.until("A is let go", 15, () -> a.connects == 1);
		a.answersDiscovery = true;
		// Once A is paired, B leaves range for a while: the next rounds wait for B, not for A.
		new Thread(() -> {
			while (!a.isPaired()) {
				// Polls every millisecond: 1000000 ns is 1 ms.
				LockSupport.parkNanos(1000000);
			}
			b.setInRange(false);
		}).start();
		AppRun.pairedAndListed(home, AppRun.A);
		Host.run(3000);
		// Two connects: the dropped one and the pairing. Waiting on B must not connect A again.
		assertEquals(2, a.connects);
		b.setInRange(true);
		AppRun.pairedAndListed(home, AppRun.B);
		assertTrue(a.isPaired());
		// The progress bar goes once A is paired.
		assertFalse(AppRun.shows(AppRun.lightRow(home, AppRun.A), R.id.hflist_single_led_progressBar));

		Context app = RuntimeEnvironment.getApplication();
		// sp_address maps each saved address to itself.
		assertEquals(AppRun.A, app.getSharedPreferences("sp_address", 0).getString(AppRun.A, null));
		SharedPreferences devices = app.getSharedPreferences("deviceInfo", 0);
		// The connected code is 16 hex characters, which is the 8 bytes of the light's reply.
		assertEquals(16, home.readDeviceInfo(AppRun.A).getConnectedCode().length());
		assertTrue(devices.contains(AppRun.A));
	}
}
