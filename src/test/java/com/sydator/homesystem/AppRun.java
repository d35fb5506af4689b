package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.homesystem.ui.MyListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.function.BooleanSupplier;

import standin.BoughLight;
import standin.Host;

/** Runs the app as a phone runs it, with the stand-ins of stubs/, and reads what it shows. */
final class AppRun {

	static final String A = "C4:BE:84:00:00:01";
	static final String B = "C4:BE:84:00:00:02";
	static final String C = "C4:BE:84:00:00:03";

	private AppRun() {
	}

	/** The host part, lights A, B and C waiting in range as asked, and HomeActivity from the launcher. */
	static HomeActivity start(String... inRange) {
		Host.start(RuntimeEnvironment.getApplication());
		new BoughLight(A, "0123456789ABCDEF").setInRange(contains(inRange, A));
		new BoughLight(B, "FEDCBA9876543210").setInRange(contains(inRange, B));
		new BoughLight(C, "00112233445566AA").setInRange(contains(inRange, C));
		return launch();
	}

	/** The home screen launched last. */
	static ActivityController<HomeActivity> homeScreen;

	static HomeActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the screen through create, start, resume and visible, as a real launch
		// does.
		homeScreen = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		return homeScreen.get();
	}

	private static boolean contains(String[] all, String one) {
		for (String s : all) {
			if (s.equals(one)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the app until the condition holds, for at most the given seconds of app time and as
	 * many seconds of real time (the app's pairing waits in real time).
	 */
	static void until(String what, int seconds, BooleanSupplier condition) {
		Instant deadline = Instant.now().plusSeconds(seconds);
		// Each round is 100 ms of app time, so seconds * 10 rounds make the app-time limit. The
		// real-time deadline can stop it sooner. The condition is checked once more after the
		// loop.
		for (int i = 0; i < seconds * 10 && Instant.now().isBefore(deadline) && !condition.getAsBoolean(); i++) {
			Host.run(100);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	static MyListView lightList(HomeActivity home) {
		return find(home.findViewById(R.id.home_fragment_container), MyListView.class);
	}

	/** The first view of the given type in the tree under view. */
	static <T extends View> T find(View view, Class<T> type) {
		// The search is depth-first and checks the view itself before its children.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown row of a list whose view textId reads text, or null. */
	static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a view of textId are skipped.
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			if (view != null && view.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View lightRow(HomeActivity home, String address) {
		return row(lightList(home), R.id.hflist_single_led_address, address);
	}

	static boolean shows(View row, int id) {
		// A null row counts as not shown. A row given here must hold a view with id.
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Runs the app until the given lights are paired and their rows show the switch. */
	static void pairedAndListed(HomeActivity home, String... addresses) {
		for (String address : addresses) {
			// Each light gets up to 60 seconds, as pairing waits in real time.
			until(address + " paired and listed", 60, () -> BoughLight.at(address).isPaired()
					&& shows(lightRow(home, address), R.id.hflist_single_led_switch));
		}
	}

	/** The app started with the given lights in range, all of them paired and listed. */
	static HomeActivity pairedHome(String... lights) {
		HomeActivity home = start(lights);
		pairedAndListed(home, lights);
		return home;
	}

	/** The saved-device list, opened with the list icon, once it shows every saved light. */
	static ListView savedList(HomeActivity home, int lights) {
		home.findViewById(R.id.img_group).performClick();
		ListView saved = (ListView) home.findViewById(R.id.sg_list);
		// The count must be exact, not at least.
		until("the saved lights listed", 2, () -> saved.getChildCount() == lights);
		return saved;
	}

	/** Taps a row as a user does, so that the list's item click listener runs. */
	static void tapRow(ListView list, View row) {
		// The position counts header rows, as a real tap's does.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The activity that from started last, created as Android creates it. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each open reads the next
		// started screen.
		Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		// This gives the new screen 300 ms of app time for its posted work.
		Host.run(300);
		return screen;
	}

	/** A paired light's control screen, opened by a tap on its row. */
	static ActivityController<ControlActivity> control(HomeActivity home, String address) {
		tapRow(lightList(home), lightRow(home, address));
		return open(home, ControlActivity.class);
	}

	/** A touch on the ring of a colour wheel, at the given angle clockwise from the right. */
	static void touchWheel(View wheel, double degrees) {
		// 0.4 of the shorter side lies on ColorPickerView's ring: a 400 px wheel has radius 160 on
		// a ring from 100 to 200.
		double radius = Math.min(wheel.getWidth(), wheel.getHeight()) * 0.4;
		// y grows downwards, so positive angles turn clockwise, as the wheel does.
		touch(wheel, (float) (wheel.getWidth() / 2.0 + radius * Math.cos(Math.toRadians(degrees))),
				(float) (wheel.getHeight() / 2.0 + radius * Math.sin(Math.toRadians(degrees))),
				MotionEvent.ACTION_DOWN);
	}

	/** How many threads run code of the given class's inner classes. */
	static int threadsOf(Class<?> type) {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// "$" matches only inner and anonymous classes. The break counts each thread once.
				if (frame.getClassName().startsWith(type.getName() + "$")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	static byte[] last(BoughLight light) {
		// The light must have received at least one frame.
		return light.frames.get(light.frames.size() - 1);
	}

	static void touch(View view, float x, float y, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger put down, moved down by dy and lifted. */
	static void drag(View view, float dy) {
		// The finger goes down at y 10 and moves in ten steps: dy 200 gives moves at 30, 50, up to
		// 210.
		touch(view, 20, 10, MotionEvent.ACTION_DOWN);
		for (int i = 1; i <= 10; i++) {
			touch(view, 20, 10 + dy * i / 10, MotionEvent.ACTION_MOVE);
		}
		touch(view, 20, 10 + dy, MotionEvent.ACTION_UP);
	}
}
