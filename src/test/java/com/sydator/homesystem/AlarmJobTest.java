package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import standin.BoughLight;
import standin.Host;

/**
 * Job 11: a day's alarm time and colour, then its switch, give the 0x0d frame with the
 * countdown; switching it off gives 0x1d.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

	@Test
	public void aDaysAlarmIsSentWithItsCountdownAndSwitchedOff() {
		// It is about noon here, whatever the hour: today's 01:00 is past, and no step crosses
		// midnight.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// This shifts local time to about 12:00. With UTC hour 7 the zone becomes GMT+5.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ControlActivity control = AppRun.control(home, AppRun.A).get();
		control.findViewById(R.id.but_mode_oclock).performClick();
		ActivityController<OclockActivity> screen = AppRun.open(control, OclockActivity.class);
		OclockActivity alarms = screen.get();
		ListView days = (ListView) alarms.findViewById(R.id.oclock_list);
		// Rows 0, 1 and 2 are used below.
		AppRun.until("the days are listed", 2, () -> days.getChildCount() > 2);

		// The day after tomorrow turns on and off at once; tomorrow keeps its own ramp.
		days.getChildAt(2).findViewById(R.id.iv_color_oclock).performClick();
		AlertDialog rampDialog = ShadowAlertDialog.getLatestAlertDialog();
		rampDialog.findViewById(R.id.tv_on_off_1).performClick();
		rampDialog.findViewById(R.id.but_ok).performClick();
		Host.run(300);

		setTime(days, 1, 9, 30);
		days.getChildAt(1).findViewById(R.id.iv_color_oclock).performClick();
		AlertDialog colourDialog = ShadowAlertDialog.getLatestAlertDialog();
		Host.run(300);
		AppRun.touchWheel(colourDialog.findViewById(R.id.img_color), 120);
		BoughLight light = BoughLight.at(AppRun.A);
		// Hue 120 is pure green, which the light gets scaled to 100.
		AppRun.until("the light shows the picked green", 3, () -> light.green == 100);
		colourDialog.findViewById(R.id.but_ok).performClick();
		Host.run(300);
		// Both dialogs were served by one polling thread.
		assertEquals(1, AppRun.threadsOf(OclockActivity.class));

		Switch onOff = (Switch) days.getChildAt(1).findViewById(R.id.oclock_switch);
		onOff.setChecked(true);
		byte[] frame = light.alarm;
		int weekday = assertAlarm(frame, 1, 9, 30);
		// Bytes 5..12 follow the command, weekday and h:m:s countdown.
		assertArrayEquals(new byte[] { 5, 0, 100, 0, 0, 0, 0x5a, 5 }, Arrays.copyOfRange(frame, 5, 13));

		// Its row shown for another day, as on scrolling, sends nothing.
		days.getAdapter().getView(2, days.getChildAt(1), days);
		days.getAdapter().getView(1, days.getChildAt(1), days);
		// It must be the same array, so no new frame arrived.
		assertSame(frame, light.alarm);

		onOff.setChecked(false);
		byte[] off = new byte[13];
		off[0] = 0x1d;
		off[1] = (byte) weekday;
		// The off frame is 0x1d, the weekday, then 11 zero bytes.
		assertArrayEquals(off, light.alarm);

		// A day switched on keeps to its own time, 09:10 unless set.
		((Switch) days.getChildAt(2).findViewById(R.id.oclock_switch)).setChecked(true);
		assertAlarm(light.alarm, 2, 9, 10);

		// A time already past is refused: nothing is sent and the switch goes back off.
		setTime(days, 0, 1, 0);
		Switch today = (Switch) days.getChildAt(0).findViewById(R.id.oclock_switch);
		frame = light.alarm;
		today.setChecked(true);
		assertEquals("Timeout！Please Reset Time。", ShadowToast.getTextOfLatestToast());
		assertSame(frame, light.alarm);
		assertFalse(today.isChecked());

		screen.pause().stop().destroy();
		// Destroying the screen must end its polling thread.
		AppRun.until("the polling thread ends", 2, () -> AppRun.threadsOf(OclockActivity.class) == 0);
	}

	private static void setTime(ListView days, int day, int hour, int minute) {
		AppRun.tapRow(days, days.getChildAt(day));
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) timeDialog.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		timeDialog.findViewById(R.id.but_ok).performClick();
		String time = String.format("%02d:%02d", hour, minute);
		AppRun.until("the day shows its time", 2, () -> time.equals(
				((TextView) days.getChildAt(day).findViewById(R.id.tv_oclock_time)).getText().toString()));
	}

	/** Checks an 0x0d frame for the given day from today and time; returns its weekday. */
	private static int assertAlarm(byte[] frame, int day, int hour, int minute) {
		// This uses the default zone set at the start of the test.
		Calendar alarm = Calendar.getInstance();
		alarm.add(Calendar.DATE, day);
		alarm.set(Calendar.HOUR_OF_DAY, hour);
		alarm.set(Calendar.MINUTE, minute);
		alarm.set(Calendar.SECOND, 0);
		long expected = (alarm.getTimeInMillis() - System.currentTimeMillis()) / 1000;
		// This maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2 + 5) % 7 + 1
		// = 1, and Sunday 1 gives 7.
		int weekday = (alarm.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		assertEquals(13, frame.length);
		assertEquals(0x0d, frame[0]);
		assertEquals(weekday, frame[1]);
		// Bytes are signed, but hours up to 23 and minutes and seconds up to 59 stay below 128.
		long countdown = frame[2] * 3600 + frame[3] * 60 + frame[4];
		assertTrue("countdown " + countdown + " s, expected about " + expected,
				Math.abs(countdown - expected) < 60);
		return weekday;
	}
}
