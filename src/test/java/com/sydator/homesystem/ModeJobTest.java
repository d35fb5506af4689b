/*
 * Opens a paired light's control screen and presses each of its six mode buttons, checking the
 * frame the light receives, the mode it reports and the marker image that appears. It then
 * recreates the screen to check that the tab pages are not duplicated, and finally opens it with
 * BleService unable to bind to see that a mode press only moves the marker.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydator.homesystem.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BoughLight;
import standin.Host;

/** Job 8: a row opens the light's control screen; its six modes send bytes 1, 3, 6, 4, 2, 5. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobTest {

	@Test
	public void eachPresetModeSendsItsByte() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ActivityController<ControlActivity> screen = AppRun.control(home, AppRun.A);
		ControlActivity control = screen.get();
		assertEquals("Bough_LED_1", ((TextView) control.findViewById(R.id.tv_name_ac)).getText());

		int[] buttons = { R.id.bt_mode_01, R.id.bt_mode_02, R.id.bt_mode_03, R.id.bt_mode_04,
				R.id.bt_mode_05, R.id.bt_mode_06 };
		// Marker ids in button order; their numbers do not follow the buttons, so mode 3's marker
		// is mode3_imageView4 and mode 4's is mode4_imageView3.
		int[] marks = { R.id.mode1_imageView1, R.id.mode2_imageView2, R.id.mode3_imageView4,
				R.id.mode4_imageView3, R.id.mode5_imageView5, R.id.mode6_imageView6 };
		// The byte each button sends, in button order: button 2 sends 3 and button 3 sends 6.
		byte[] modes = { 1, 3, 6, 4, 2, 5 };
		BoughLight light = BoughLight.at(AppRun.A);
		for (int i = 0; i < buttons.length; i++) {
			control.findViewById(buttons[i]).performClick();
			// The mode byte travels in the seventh position of the eight-byte frame; every other
			// byte is 0 apart from the leading 1.
			assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, modes[i], 0 }, AppRun.last(light));
			assertEquals(modes[i], light.mode);
			assertEquals(View.VISIBLE, control.findViewById(marks[i]).getVisibility());
		}

		// Recreated, as on a rotation, the screen keeps one page of each tab, and the tabs still
		// switch them.
		control.findViewById(R.id.bt_left_ac).performClick();
		control.findViewById(R.id.bt_right_ac).performClick();
		control.findViewById(R.id.img_mode_control).performClick();
		Host.run(300);
		control = screen.recreate().get();
		Host.run(300);
		// Three children in the container mean one page per tab survived the recreate, with none
		// added twice.
		assertEquals(3, ((ViewGroup) control.findViewById(R.id.control_fragment_container)).getChildCount());
		control.findViewById(R.id.bt_right_ac).performClick();
		Host.run(300);
		assertFalse(control.findViewById(R.id.bt_mode_01).isShown());
		control.findViewById(R.id.img_mode_control).performClick();
		control.findViewById(R.id.bt_mode_02).performClick();
		// Button 2 maps to byte 3, so the light's mode is 3 again.
		assertEquals(3, light.mode);

		// Tapped before the service has bound, a mode only moves the marker.
		screen.pause().stop().destroy();
		Application app = RuntimeEnvironment.getApplication();
		// Declared unbindable, BleService never binds to the new screen, so the press below has no
		// service to send through.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BleService.class));
		control = AppRun.control(home, AppRun.A).get();
		control.findViewById(R.id.bt_mode_03).performClick();
		assertEquals(View.VISIBLE, control.findViewById(R.id.mode3_imageView4).getVisibility());
		// The light keeps mode 3 from the earlier press, although the button just pressed sends
		// byte 6.
		assertEquals(3, light.mode);
	}
}
