package standin;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the Visualizer's link to the phone's audio output (AudioOutput): it answers the
 * capture limits as a phone does and, while a song plays and the Visualizer is enabled, delivers
 * captures to the listener at the listener's rate, until it is disabled or released.
 */
@Implements(Visualizer.class)
public class ShadowAudioVisualizer extends ShadowVisualizer {

	@RealObject
	private Visualizer visualizer;

	private boolean released;

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}

	@Implementation
	@Override
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
			boolean waveform, boolean fft) {
		int status = super.setDataCaptureListener(listener, rate, waveform, fft);
		AudioOutput.listen(visualizer);
		// rate is in milliHertz
		final long periodMs = Math.max(1, 1000000L / Math.max(1, rate));
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (released || !native_getEnabled()) {
					return;
				}
				if (AudioOutput.playing()) {
					triggerDataCapture();
				}
				handler.postDelayed(this, periodMs);
			}
		}, periodMs);
		return status;
	}

	@Implementation
	@Override
	protected void native_release() {
		released = true;
		super.native_release();
	}
}
