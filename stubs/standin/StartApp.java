package standin;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.homesystem.HomeActivity;
import com.sydator.homesystem.R;
import com.sydator.homesystem.SingleLedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric with stand-in lights, as a phone would run it.
 *
 * mvn -q test -Dtest=StartApp [-Dlights=ADDRESS=CODE,...] [-Dseconds=N]
 *
 * It does the host part, puts the lights in range (two lights waiting to be paired unless the
 * property lights names others, each as address=16-hex-digit pairing code), launches HomeActivity
 * as the launcher does, runs the app for some seconds of app time and prints the home list and
 * what each light received and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		String lights = System.getProperty("lights",
				"C4:BE:84:00:00:01=0123456789ABCDEF,C4:BE:84:00:00:02=FEDCBA9876543210");
		for (String light : lights.split(",")) {
			String[] parts = light.trim().split("=");
			new BoughLight(parts[0], parts[1]).setInRange(true);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		Host.run(Long.parseLong(System.getProperty("seconds", "20")) * 1000);

		System.out.println("Home screen list:");
		ListView list = new ListView(home);
		for (int i = 0; i < SingleLedFragment.adapter.getCount(); i++) {
			View row = SingleLedFragment.adapter.getView(i, null, list);
			System.out.println("  " + text(row, R.id.hflist_single_led_name)
					+ "  " + text(row, R.id.hflist_single_led_address)
					+ "  " + text(row, R.id.hflist_bright_num)
					+ shown(row, R.id.hflist_single_led_switch, "switch")
					+ shown(row, R.id.hflist_single_led_progressBar, "progress bar")
					+ shown(row, R.id.hflist_single_led_imgLighting, "lighting icon"));
		}
		System.out.println("Lights:");
		for (BoughLight light : BoughLight.all()) {
			System.out.println("  " + light.describe());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String shown(View row, int id, String what) {
		return row.findViewById(id).getVisibility() == View.VISIBLE ? "  [" + what + "]" : "";
	}
}
