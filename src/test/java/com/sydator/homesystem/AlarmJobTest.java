package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import standin.BoughLight;
import standin.Host;

/**
 * Job 11: a day's alarm time and colour, then its switch, give the 0x0d frame with the
 * countdown; switching it off gives 0x1d. The app names weekdays as a Chinese phone does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AlarmJobTest {

	@Test
	public void aDaysAlarmIsSentWithItsCountdownAndSwitchedOff() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ControlActivity control = AppRun.control(home, AppRun.A).get();
		control.findViewById(R.id.but_mode_oclock).performClick();
		OclockActivity alarms = AppRun.open(control, OclockActivity.class).get();
		ListView days = (ListView) alarms.findViewById(R.id.oclock_list);
		AppRun.until("the days are listed", 2, () -> days.getChildCount() > 1);
		View tomorrow = days.getChildAt(1);

		AppRun.tapRow(days, tomorrow);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) timeDialog.findViewById(R.id.timePicker);
		picker.setHour(9);
		picker.setMinute(30);
		timeDialog.findViewById(R.id.but_ok).performClick();
		AppRun.until("the day shows its time", 2, () -> "09:30".equals(
				((TextView) days.getChildAt(1).findViewById(R.id.tv_oclock_time)).getText().toString()));

		tomorrow = days.getChildAt(1);
		tomorrow.findViewById(R.id.iv_color_oclock).performClick();
		AlertDialog colourDialog = ShadowAlertDialog.getLatestAlertDialog();
		Host.run(300);
		AppRun.touchWheel(colourDialog.findViewById(R.id.img_color), 120);
		BoughLight light = BoughLight.at(AppRun.A);
		AppRun.until("the light shows the picked green", 3, () -> light.green == 100);
		colourDialog.findViewById(R.id.but_ok).performClick();
		Host.run(300);

		Calendar alarm = Calendar.getInstance();
		alarm.add(Calendar.DATE, 1);
		alarm.set(Calendar.HOUR_OF_DAY, 9);
		alarm.set(Calendar.MINUTE, 30);
		alarm.set(Calendar.SECOND, 0);
		long expected = (alarm.getTimeInMillis() - System.currentTimeMillis()) / 1000;
		int weekday = (alarm.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;

		Switch onOff = (Switch) days.getChildAt(1).findViewById(R.id.oclock_switch);
		onOff.setChecked(true);
		byte[] frame = light.alarm;
		assertEquals(13, frame.length);
		assertEquals(0x0d, frame[0]);
		assertEquals(weekday, frame[1]);
		long countdown = frame[2] * 3600 + frame[3] * 60 + frame[4];
		assertTrue("countdown " + countdown + " s, expected about " + expected,
				Math.abs(countdown - expected) < 60);
		assertArrayEquals(new byte[] { 5, 0, 100, 0, 0, 0, 0x5a, 5 }, Arrays.copyOfRange(frame, 5, 13));

		onOff.setChecked(false);
		byte[] off = new byte[13];
		off[0] = 0x1d;
		off[1] = (byte) weekday;
		assertArrayEquals(off, light.alarm);
	}
}
