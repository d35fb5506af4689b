/*
 * Drives the music path from a paired light's control screen: the music screen lists two songs,
 * plays the first, and the frames the light receives while it plays must follow the sound. It also
 * pauses and resumes, switches the light mode to Smooth, sets the first music colour with the
 * colour wheel, and checks that the dialog's polling thread is shared across openings and ends
 * when the screen is destroyed.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.homesystem.music.MusicActivity;
import com.sydator.homesystem.ui.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BoughLight;
import standin.Host;

/** Job 12: the phone's songs are listed; one plays and its sound reaches the light. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

	@Test
	public void aSongPlaysAndItsSoundReachesTheLight() {
		HomeActivity home = AppRun.pairedHome(AppRun.A);
		ControlActivity control = AppRun.control(home, AppRun.A).get();
		control.findViewById(R.id.but_mode_misic).performClick();
		ActivityController<MusicActivity> screen = AppRun.open(control, MusicActivity.class);
		MusicActivity music = screen.get();
		ListView songs = (ListView) music.findViewById(R.id.muslist);
		AppRun.until("both songs listed", 2, () -> songs.getChildCount() == 2);
		View first = songs.getChildAt(0);
		assertEquals("Evening Tide", text(first, R.id.title));
		// The first song lasts 3000 ms, shown as whole minutes and seconds.
		assertEquals("00:03", text(first, R.id.duration));
		assertEquals("Morning Walk", text(songs.getChildAt(1), R.id.title));

		BoughLight light = BoughLight.at(AppRun.A);
		// The frame count before the tap marks where this song's frames start, so only those are
		// inspected.
		int before = light.frames.size();
		AppRun.tapRow(songs, first);
		Host.run(100);
		assertEquals("Evening Tide", text(music, R.id.tv_title));
		assertEquals("00:03", text(music, R.id.tv_Duration));
		AppRun.until("the elapsed time moves", 2, () -> text(music, R.id.tv_TimeElapsed).equals("00:01"));
		Host.run(1500);
		// Loud stretches move the level of the frames; quiet ones leave it at 0.
		int loud = 0;
		int quiet = 0;
		for (byte[] frame : light.frames.subList(before, light.frames.size())) {
			assertEquals("a music frame in Light mode", 5, frame[0]);
			// The eighth byte is the level; masking with 0xff reads it as 0 to 255, so values
			// above 127 still count as loud.
			if ((frame[7] & 0xff) > 20) {
				loud++;
			} else if (frame[7] == 0) {
				quiet++;
			}
		}
		// At least three frames of each kind show that the level follows the song rather than
		// staying fixed.
		assertTrue(loud >= 3 && quiet >= 3);

		// Paused and played again, the song's sound reaches the light once more.
		music.findViewById(R.id.iv_play_stop).performClick();
		Host.run(300);
		// Frames sent up to here are skipped, so only frames after the second tap count.
		int paused = light.frames.size();
		music.findViewById(R.id.iv_play_stop).performClick();
		Host.run(1000);
		assertTrue(light.frames.subList(paused, light.frames.size()).stream().anyMatch(f -> f[0] == 5));

		music.findViewById(R.id.bt_light_mode).performClick();
		// One press moves the light mode on to Smooth, and the button shows the new name.
		assertEquals("Smooth", text(music, R.id.bt_light_mode));
		music.findViewById(R.id.iv_previous).performClick();
		// After going to the previous song the light's music field must hold a Smooth frame, which
		// starts with 6 instead of 5.
		AppRun.until("Smooth frames", 2, () -> light.music != null && light.music[0] == 6);

		// The first of the six music colours, set with the wheel of the colour dialog.
		music.findViewById(R.id.bt_set).performClick();
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		Host.run(300);
		colours.findViewById(R.id.set_color_one).performClick();
		// Touching the wheel with 120 picks Color.GREEN, which the swatch must show and the light
		// must receive as a green value of 100.
		AppRun.touchWheel(AppRun.find(colours.getWindow().getDecorView(), ColorPickerView.class), 120);
		AppRun.until("the swatch shows the green", 3, () -> colours.findViewById(R.id.set_color_one)
				.getBackground() instanceof ColorDrawable && ((ColorDrawable) colours
				.findViewById(R.id.set_color_one).getBackground()).getColor() == Color.GREEN);
		assertEquals(100, light.green);

		// Opened again, the dialog is served by the same polling thread, which ends with the screen.
		colours.findViewById(R.id.bt_ok).performClick();
		music.findViewById(R.id.bt_set).performClick();
		// Reopening the dialog must not start a second thread.
		assertEquals(1, AppRun.threadsOf(MusicActivity.class));
		screen.pause().stop().destroy();
		AppRun.until("the polling thread ends", 2, () -> AppRun.threadsOf(MusicActivity.class) == 0);
	}

	/**
	 * Two overloads because song rows are views, while the screen's own fields are read through
	 * the activity's findViewById.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(MusicActivity music, int id) {
		return ((TextView) music.findViewById(id)).getText().toString();
	}
}
