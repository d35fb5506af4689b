package com.sydator.homesystem.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydator.homesystem.ColorControlFragment;
import com.sydator.homesystem.OclockActivity;
import com.sydator.homesystem.music.MusicActivity;

/**
 * Colour wheel: a ring of hues around the view's centre. A touch on the ring keeps the colour
 * under the finger in ColorText and raises the screens' flagOfColorChange.
 */
public class ColorPickerView extends View {

	/** The last picked colour, fully opaque; 0 while nothing has been picked. */
	public static int ColorText;

	/** Clockwise from straight right of the centre. */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	private float outerRadius() {
		// For a 400x300 view the outer radius is 150 and the ring is 75 wide, so touches count
		// from 75 to 150 from the centre.
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private float ringWidth() {
		return outerRadius() / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setShader(new SweepGradient(cx, cy, HUES, null));
		paint.setStrokeWidth(ringWidth());
		// A stroke is centred on its radius, so the circle sits mid-ring: 150 - 37.5 = 112.5.
		canvas.drawCircle(cx, cy, outerRadius() - ringWidth() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		double distance = Math.hypot(x, y);
		if (distance <= outerRadius() && distance >= outerRadius() - ringWidth()) {
			// The screen's y grows downwards, so atan2 runs clockwise like the SweepGradient.
			double degrees = Math.toDegrees(Math.atan2(y, x));
			// atan2 gives -180..180. A touch straight above gives -90, which becomes 270.
			if (degrees < 0) {
				degrees += 360;
			}
			// The HUES stops lie 60 degrees apart, as HSV hues do, so the picked colour matches
			// the drawn one.
			ColorText = Color.HSVToColor(new float[] { (float) degrees, 1f, 1f });
			ColorControlFragment.flagOfColorChange = true;
			OclockActivity.flagOfColorChange = true;
			MusicActivity.flagOfColorChange = true;
		}
		// Touches off the ring change nothing but are still consumed, so the later events of the
		// gesture keep coming here.
		return true;
	}
}
