/*
 * Groups a MAC address string with a BluetoothGatt handle and the BluetoothGattService and
 * BluetoothGattCharacteristic kept as FFF0 and FFF3, so code holding one object reaches the
 * connection and the characteristic together. Each field is set on its own with no checks and is
 * null until assigned.
 */
package com.sydator.homesystem.domain;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class GattInfo {
	private String MacAddress; // LED灯所带的MAC地址String
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mFFF3;
	private BluetoothGattService mFFF0;

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		this.MacAddress = macAddress;
	}

	public BluetoothGatt getmGatt() {
		return mGatt;
	}

	public void setmGatt(BluetoothGatt mGatt) {
		this.mGatt = mGatt;
	}

	public BluetoothGattCharacteristic getFFF3() {
		return mFFF3;
	}

	public void setFFF3(BluetoothGattCharacteristic FFF3) {
		this.mFFF3 = FFF3;
	}

	public BluetoothGattService getFFF0() {
		return mFFF0;
	}

	public void setFFF0(BluetoothGattService FFF0) {
		this.mFFF0 = FFF0;
	}

	@Override
	public String toString() {
		return "GattInfo [MacAddress=" + MacAddress + ", mGatt=" + mGatt
				+ ", FFF3=" + mFFF3 + ", FFF0=" + mFFF0 + "]";
	}

}
