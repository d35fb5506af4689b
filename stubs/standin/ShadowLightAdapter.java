package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * Stand-in for the phone's Bluetooth radio as the Bough_LED lights reach it: every light in range
 * advertises to a scan as soon as it starts (see BoughLight).
 */
@Implements(BluetoothAdapter.class)
public class ShadowLightAdapter extends ShadowBluetoothAdapter {

	@RealObject
	private BluetoothAdapter adapter;

	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		if (started) {
			// A stopped scan hears no more.
			for (BoughLight light : BoughLight.all()) {
				if (getLeScanCallbacks().contains(callback)) {
					light.advertise(adapter, callback);
				}
			}
		}
		return started;
	}
}
