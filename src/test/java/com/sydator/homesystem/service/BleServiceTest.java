/*
 * Creates BleService, connects it to one address and then calls the GATT callback Robolectric
 * captured for that connection directly, as if the light had answered. reply builds an FFF2 read
 * with the given status and bytes; the tests check the flags, codes and gattInfo entries
 * BleService sets from reads and from write confirmations.
 */
package com.sydator.homesystem.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sydator.homesystem.SingleLedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** How BleService reads the light's FFF2 replies and its write confirmations. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

	private static final String ADDRESS = "C4:BE:84:00:00:01";
	private BleService service;
	private BluetoothGatt gatt;
	private BluetoothGattCallback radio;

	@Before
	public void connect() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		service = Robolectric.buildService(BleService.class).create().get();
		assertTrue(service.connect(ADDRESS));
		gatt = service.mBluetoothGatt;
		// The callback registered for this gatt is taken from the shadow, so replies can be fed in
		// without a radio.
		radio = shadowOf(gatt).getGattCallback();
	}

	private void reply(int status, int... bytes) {
		BluetoothGattCharacteristic fff2 = new BluetoothGattCharacteristic(
				UUID.fromString("426f7567-685f-4c69-6768-74696e67fff2"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		// Ints are narrowed to bytes so callers can write values such as 0xAB without casts.
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		fff2.setValue(value);
		radio.onCharacteristicRead(gatt, fff2, status);
	}

	@Test
	public void aTenByteReplyCarriesTheConnectedCode() {
		reply(BluetoothGatt.GATT_SUCCESS, 0x0A, 0x08, 1, 2, 3, 4, 5, 6, 0xAB, 0xCD);
		assertTrue(service.fReadSuccess);
		assertFalse(service.SReadSuccess);
		assertEquals("0A08010203040506ABCD", service.replyFFF2);
		// A ten-byte reply sets the first read flag; replyFFF2 holds all ten bytes in hex, and the
		// connected code is the last eight, 16 hex digits.
		assertEquals("010203040506ABCD", service.connectedCode);
	}

	@Test
	public void onlyAnAcceptedPairingIsKept() {
		// A reply starting 0x0C sets the second read flag but stores no connection.
		reply(BluetoothGatt.GATT_SUCCESS, 0x0C, 0, 0);
		assertTrue(service.SReadSuccess);
		assertTrue(service.gattInfo.isEmpty());

		// The FFF3 characteristic must be set before the 0x0B reply, since that reply stores it
		// with the address and gatt.
		SingleLedFragment.CharacteristicFFF3 = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
		reply(BluetoothGatt.GATT_SUCCESS, 0x0B, 0, 0);
		// The second identical reply adds no second entry for the same connection.
		reply(BluetoothGatt.GATT_SUCCESS, 0x0B, 0, 0);
		assertEquals(1, service.gattInfo.size());
		assertEquals(ADDRESS, service.gattInfo.get(0).getMacAddress());
		assertSame(gatt, service.gattInfo.get(0).getmGatt());
		assertSame(SingleLedFragment.CharacteristicFFF3, service.gattInfo.get(0).getFFF3());
	}

	@Test
	public void otherLengthsAndFailedReadsRaiseNoFlag() {
		// A four-byte reply and a failed read leave both read flags false.
		reply(BluetoothGatt.GATT_SUCCESS, 0x0A, 0x08, 1, 2);
		reply(BluetoothGatt.GATT_FAILURE, 0x0B, 0, 0);
		assertFalse(service.fReadSuccess || service.SReadSuccess);
	}

	@Test
	public void writeConfirmationsFollowTheWriteType() {
		BluetoothGattCharacteristic fff1 = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
		// A no-response write sets the first write flag; a default write sets the second.
		fff1.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		radio.onCharacteristicWrite(gatt, fff1, BluetoothGatt.GATT_SUCCESS);
		assertTrue(service.fWriteSuccess);
		assertFalse(service.SWriteSuccess);
		fff1.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		radio.onCharacteristicWrite(gatt, fff1, BluetoothGatt.GATT_SUCCESS);
		assertTrue(service.SWriteSuccess);
	}
}
