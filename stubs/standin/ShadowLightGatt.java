package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a GATT connection to a Bough_LED light: writes and reads reach the BoughLight at
 * the other end while the connection is up, and a disconnect is reported a moment later from the
 * radio's thread, unless the app closes the connection first.
 */
@Implements(BluetoothGatt.class)
public class ShadowLightGatt extends ShadowBluetoothGatt {

	@RealObject
	private BluetoothGatt gatt;

	private BoughLight light() {
		return isConnected() ? BoughLight.at(gatt.getDevice().getAddress()) : null;
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		BoughLight light = light();
		if (light != null) {
			light.receive(characteristic.getUuid(), characteristic.getValue());
		}
		return super.writeCharacteristic(characteristic);
	}

	@Implementation
	@Override
	protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		BoughLight light = light();
		if (light != null) {
			characteristic.setValue(light.read(characteristic.getUuid()));
		}
		return super.readCharacteristic(characteristic);
	}

	@Implementation
	@Override
	protected void disconnect() {
		final BluetoothGattCallback callback = getGattCallback();
		boolean wasConnected = isConnected();
		setGattCallback(null);
		super.disconnect();
		setGattCallback(callback);
		if (wasConnected && callback != null) {
			new Thread(() -> {
				BoughLight.sleep(50);
				if (!isClosed()) {
					callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
				}
			}).start();
		}
	}
}
