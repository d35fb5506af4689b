package standin;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sydator.homesystem.music.NatureService;
import com.sydator.homesystem.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what Android itself does for the app and Robolectric does not: it switches the
 * Bluetooth radio on, puts the media library and the audio output in place, and creates the
 * app's services so that its bindService calls reach them.
 */
public final class Host {

	private Host() {
	}

	public static void start(Application app) {
		BoughLight.reset();
		ShadowBluetoothAdapter radio = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		radio.setEnabled(true);
		AudioOutput.install();
		MediaLibrary.install();
		bind(app, BleService.class);
		bind(app, NatureService.class);
	}

	private static void bind(Application app, Class<? extends Service> serviceClass) {
		Intent intent = new Intent(app, serviceClass);
		Service service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, serviceClass),
				service.onBind(intent));
	}

	/**
	 * Runs the app's main thread for the given app time in short slices, with short real pauses
	 * so that the radio's threads get their turns, as they do on a phone.
	 */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			BoughLight.sleep(10);
		}
	}
}
