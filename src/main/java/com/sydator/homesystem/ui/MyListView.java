/*
 * A ListView with a header, inflated from a layout, that is hidden by a negative top padding equal
 * to its measured height and revealed as the finger drags down from the top of the list.
 * onTouchEvent measures the drag and moves a four-state machine through setState, which also sets
 * the arrow, tip text, progress bar and header padding. The drag distance picks PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, releasing in the latter calls the listener and enters REFRESHING, and other
 * releases return to DONE. Only onRefreshComplete leaves REFRESHING, because touches neither move
 * the header nor reset the state while refreshing.
 */
package com.sydator.homesystem.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydator.homesystem.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * List with pull-down-to-refresh: at the top of the list, dragging down reveals the header
 * (res/layout/head.xml), and letting go once it is fully shown calls the refresh listener.
 */
public class MyListView extends ListView {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	/** Y of the touch that started the pull; recorded only while the list is at its top. */
	private int startY;
	/**
	 * Set once a drag begins while the first row is visible, and cleared on up or cancel.
	 */
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is hidden above the first row by a negative top padding of its own height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measuring with unspecified specs gives the header's natural height before the list has
		// been laid out.
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header so that taps on it are not treated as item clicks.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower in the list begins recording when scrolling brings
			// position 0 into view, and that moment's y becomes the origin.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				int pulled = y - startY;
				if (pulled > 0) {
					// With a 60 px header, a 30 px pull gives PULL_TO_REFRESH and padding -30,
					// showing half the header. A pull of 60 px or more gives RELEASE_TO_REFRESH
					// and padding 0 or more, which stretches the header.
					setState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With no listener set, a full pull that is released only returns to DONE.
			if (state == RELEASE_TO_REFRESH && refreshListener != null) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				setState(DONE);
			}
			isRecored = false;
			break;
		}
		// Every event still goes to ListView so that normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/** Hides the header again and shows when this refresh happened. */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText(getContext().getString(R.string.last_updated)
				+ DateFormat.getTimeInstance().format(new Date()));
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setRotation(180);
			tipsTextview.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setRotation(0);
			tipsTextview.setText(R.string.pull_down_to_refresh);
			break;
		case REFRESHING:
			// Zero padding keeps the header fully shown for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setRotation(0);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_down_to_refresh);
			break;
		}
	}
}
