package com.sydator.homesystem;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoughLight;

/**
 * Job 4: on the next start a saved light reconnects with its stored code; a light that was
 * switched off and on refuses that code, is forgotten after repeated refusals and paired again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectJobTest {

	@Test
	public void savedLightsReconnectAndAPowerCycledOneIsPairedAgain() {
		HomeActivity first = AppRun.pairedHome(AppRun.A, AppRun.B);
		String oldCodeOfB = first.readDeviceInfo(AppRun.B).getConnectedCode();
		// Finishing the screen makes the next launch start fresh from what is saved.
		first.finish();

		BoughLight.at(AppRun.B).powerCycle();
		// The frame count is taken first, so the later check only sees frames sent from the new
		// screen.
		int framesOfA = BoughLight.at(AppRun.A).frames.size();
		HomeActivity second = AppRun.launch();
		AppRun.pairedAndListed(second, AppRun.A, AppRun.B);
		// The long wait covers B's repeated refusals, its removal from the saved lights, and a
		// fresh pairing.
		AppRun.until("B saved with a new code", 60, () -> second.readDeviceInfo(AppRun.B) != null
				&& !oldCodeOfB.equals(second.readDeviceInfo(AppRun.B).getConnectedCode()));
		assertNotEquals(oldCodeOfB, second.readDeviceInfo(AppRun.B).getConnectedCode());

		// A answers to its old code: switching it on from the new screen reaches it.
		android.widget.Switch onOff = (android.widget.Switch) AppRun.lightRow(second, AppRun.A)
				.findViewById(R.id.hflist_single_led_switch);
		onOff.setChecked(true);
		// A reconnected with its old code, so the switch reaches it.
		assertTrue(BoughLight.at(AppRun.A).frames.size() > framesOfA);
		assertTrue(BoughLight.at(AppRun.A).on);
	}
}
