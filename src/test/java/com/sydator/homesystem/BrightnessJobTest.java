/*
 * Pairs light A, opens its control screen and switches to the brightness page. It checks that the
 * 30 and 40 presets each set the light's brightness, and that moving the slider while 40 is chosen
 * sets the light and relabels that preset. Finally it checks that the home screen reads 40 back as
 * A's saved brightness after the control screen is destroyed.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BoughLight;
import standin.Host;

/** Job 9: brightness presets and the slider reach the light; the value is saved on closing. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessJobTest {

	@Test
	public void presetsAndSliderSetTheBrightnessAndClosingSavesIt() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ActivityController<ControlActivity> screen = AppRun.control(home, AppRun.A);
		ControlActivity control = screen.get();
		control.findViewById(R.id.bt_left_ac).performClick();
		// Lets the app run briefly so the page switch takes effect before its buttons are pressed.
		Host.run(300);
		BoughLight light = BoughLight.at(AppRun.A);

		control.findViewById(R.id.bt_bright_30).performClick();
		assertEquals(30, light.brightness);
		assertEquals("30", ((TextView) control.findViewById(R.id.tv_bright_percent)).getText());

		// The editable preset takes the slider's value while it is chosen.
		control.findViewById(R.id.bt_bright_40).performClick();
		assertEquals(40, light.brightness);
		((SeekBar) control.findViewById(R.id.bright_sb)).setProgress(55);
		assertEquals(55, light.brightness);
		assertEquals("55", ((TextView) control.findViewById(R.id.bt_bright_40)).getText());

		screen.pause().stop().destroy();
		// The saved value is 40, the preset that was chosen, not the slider's 55.
		assertEquals(40, home.readDeviceInfo(AppRun.A).getBrightness());
	}
}
