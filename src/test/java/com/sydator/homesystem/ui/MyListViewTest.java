package com.sydator.homesystem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydator.homesystem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The pull states of the light list's header. */
@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	private MyListView list;
	private int refreshes;
	private int header;

	@Before
	public void showList() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new MyListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "Bough_LED_1" }));
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();
		header = list.findViewById(R.id.head_contentLayout).getMeasuredHeight();
	}

	private void finger(int action, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 20, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The header hides above the list by a negative top padding. */
	private int headerTop() {
		return ((View) list.findViewById(R.id.head_contentLayout).getParent()).getPaddingTop();
	}

	private String tip() {
		return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	@Test
	public void aPullPastTheHeaderRefreshesOnceUntilComplete() {
		list.setonRefreshListener(() -> refreshes++);
		finger(MotionEvent.ACTION_DOWN, 10);
		finger(MotionEvent.ACTION_MOVE, 10 + header / 2);
		assertEquals("Pull down to refresh", tip());
		finger(MotionEvent.ACTION_MOVE, 20 + header);
		assertEquals("Release to refresh", tip());
		assertEquals(180f, list.findViewById(R.id.head_arrowImageView).getRotation(), 0);
		finger(MotionEvent.ACTION_UP, 20 + header);
		assertEquals("Refreshing...", tip());
		assertEquals(View.VISIBLE, list.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(1, refreshes);
		// A new pull while refreshing starts nothing.
		finger(MotionEvent.ACTION_DOWN, 10);
		finger(MotionEvent.ACTION_MOVE, 40 + 2 * header);
		finger(MotionEvent.ACTION_UP, 40 + 2 * header);
		assertEquals(1, refreshes);

		list.onRefreshComplete();
		assertEquals("Pull down to refresh", tip());
		assertEquals(-header, headerTop());
		assertTrue(((TextView) list.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
				.startsWith("Last updated: "));
	}

	@Test
	public void aShortPullATapOrNoListenerRefreshesNothing() {
		list.setonRefreshListener(() -> refreshes++);
		finger(MotionEvent.ACTION_DOWN, 10);
		finger(MotionEvent.ACTION_MOVE, 10 + header / 2);
		finger(MotionEvent.ACTION_UP, 10 + header / 2);
		assertEquals(0, refreshes);
		assertEquals("Pull down to refresh", tip());

		int[] taps = new int[1];
		list.setOnItemClickListener((parent, view, position, id) -> taps[0]++);
		finger(MotionEvent.ACTION_DOWN, 10);
		finger(MotionEvent.ACTION_UP, 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, taps[0]);
		assertEquals(0, refreshes);

		list.setonRefreshListener(null);
		finger(MotionEvent.ACTION_DOWN, 10);
		finger(MotionEvent.ACTION_MOVE, 20 + header);
		finger(MotionEvent.ACTION_UP, 20 + header);
		assertEquals("Pull down to refresh", tip());
		assertEquals(-header, headerTop());
	}
}
