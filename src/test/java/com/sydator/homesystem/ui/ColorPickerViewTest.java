package com.sydator.homesystem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;

import com.sydator.homesystem.ColorControlFragment;
import com.sydator.homesystem.OclockActivity;
import com.sydator.homesystem.music.MusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wheel's hues run clockwise from red on the right; only the ring picks. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {

	@Test
	public void aTouchOnTheRingPicksItsHueAndOffTheRingNothing() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ColorPickerView wheel = new ColorPickerView(activity, null);
		wheel.layout(0, 0, 200, 200);
		ColorPickerView.ColorText = 0;

		touch(wheel, 100, 100);
		assertEquals(0, ColorPickerView.ColorText);
		assertFalse(ColorControlFragment.flagOfColorChange || OclockActivity.flagOfColorChange
				|| MusicActivity.flagOfColorChange);

		// 60 degrees clockwise from the right, below the centre on the screen, is yellow.
		touch(wheel, (float) (100 + 80 * Math.cos(Math.PI / 3)), (float) (100 + 80 * Math.sin(Math.PI / 3)));
		assertEquals(Color.YELLOW, ColorPickerView.ColorText);
		assertTrue(ColorControlFragment.flagOfColorChange && OclockActivity.flagOfColorChange
				&& MusicActivity.flagOfColorChange);
	}

	private static void touch(ColorPickerView wheel, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		wheel.onTouchEvent(event);
		event.recycle();
	}
}
