package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.sydator.homesystem.ui.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BoughLight;
import standin.Host;

/** Job 10: the colour wheel, a preset colour and a strobe page reach the light. */
@RunWith(RobolectricTestRunner.class)
public class ColourJobTest {

	@Test
	public void wheelPresetAndStrobeReachTheLight() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ActivityController<ControlActivity> screen = AppRun.control(home, AppRun.A);
		ControlActivity control = screen.get();
		control.findViewById(R.id.bt_right_ac).performClick();
		Host.run(300);
		BoughLight light = BoughLight.at(AppRun.A);

		// Straight right of the centre is red, sent with its channels scaled to 0..100.
		AppRun.touchWheel(control.findViewById(R.id.img_color), 0);
		AppRun.until("the light turns red", 3, () -> light.red == 100);
		// The wheel's full red of 255 goes out as 100 after the leading 1; the other bytes are 0.
		assertArrayEquals(new byte[] { 1, 100, 0, 0, 0, 0, 0, 0 }, AppRun.last(light));
		ListView list = AppRun.lightList(home);
		// The row shows the sent colour, rgb(100, 0, 0), not the picked full red.
		View row = SingleLedFragment.adapter.getView(0, null, list);
		assertEquals(Color.rgb(100, 0, 0),
				((ColorDrawable) row.findViewById(R.id.hflist_single_led).getBackground()).getColor());

		control.findViewById(R.id.color_mode_a).performClick();
		// A preset colour goes out at 255, unscaled, unlike the wheel.
		assertArrayEquals(new byte[] { 1, 0, (byte) 255, 0, 0, 0, 0, 0 }, AppRun.last(light));

		control.findViewById(R.id.bt_disco_a).performClick();
		assertEquals(20, light.strobe.length);
		assertEquals(0x0C, light.strobe[0]);
		// A strobe frame is 20 bytes, starting 0x0C and ending 0xff.
		assertEquals((byte) 0xff, light.strobe[19]);
		// With the strobe page open, a picked colour goes into the chosen swatch and the page
		// is sent from the strobe panel.
		control.findViewById(R.id.iv_b).performClick();
		// 240 degrees is blue.
		AppRun.touchWheel(control.findViewById(R.id.img_color), 240);
		AppRun.until("the strobe panel opens", 3,
				() -> control.findViewById(R.id.color_ll_disco).getVisibility() == View.VISIBLE);
		// The swatch keeps the picked colour unscaled.
		assertEquals(ColorPickerView.ColorText,
				((ColorDrawable) control.findViewById(R.id.iv_b).getBackground()).getColor());
		control.findViewById(R.id.color_rl).performClick();
		// Swatch b is the second group: red and green levels 0, then blue level 10 beside a 3.
		assertEquals(0x0C, AppRun.last(light)[0]);
		assertEquals(0x00, AppRun.last(light)[5]);
		assertEquals(0x3A, AppRun.last(light)[6]);

		// A light with no saved info takes its colour and brightness, and gets no info saved.
		screen.pause().stop().destroy();
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("deviceInfo", 0);
		// Removing A's entry makes it a light with no saved info.
		saved.edit().remove(AppRun.A).commit();
		screen = AppRun.control(home, AppRun.A);
		screen.get().findViewById(R.id.bt_right_ac).performClick();
		Host.run(300);
		screen.get().findViewById(R.id.color_mode_b).performClick();
		assertArrayEquals(new byte[] { 1, 0, 0, (byte) 255, 0, 0, 0, 0 }, AppRun.last(light));
		screen.get().findViewById(R.id.bt_left_ac).performClick();
		Host.run(300);
		screen.get().findViewById(R.id.bt_bright_30).performClick();
		assertEquals(30, light.brightness);
		screen.pause().stop().destroy();
		// Closing must not create an entry for A.
		assertFalse(saved.contains(AppRun.A));
	}
}
