package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoughLight;

/** Job 8: a row opens the light's control screen; its six modes send bytes 1, 3, 6, 4, 2, 5. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobTest {

	@Test
	public void eachPresetModeSendsItsByte() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ControlActivity control = AppRun.control(home, AppRun.A).get();
		assertEquals("Bough_LED_1", ((TextView) control.findViewById(R.id.tv_name_ac)).getText());

		int[] buttons = { R.id.bt_mode_01, R.id.bt_mode_02, R.id.bt_mode_03, R.id.bt_mode_04,
				R.id.bt_mode_05, R.id.bt_mode_06 };
		int[] marks = { R.id.mode1_imageView1, R.id.mode2_imageView2, R.id.mode3_imageView4,
				R.id.mode4_imageView3, R.id.mode5_imageView5, R.id.mode6_imageView6 };
		byte[] modes = { 1, 3, 6, 4, 2, 5 };
		BoughLight light = BoughLight.at(AppRun.A);
		for (int i = 0; i < buttons.length; i++) {
			control.findViewById(buttons[i]).performClick();
			assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, modes[i], 0 }, AppRun.last(light));
			assertEquals(modes[i], light.mode);
			assertEquals(View.VISIBLE, control.findViewById(marks[i]).getVisibility());
		}
	}
}
