/*
 * Parses a BLE scan result into pairing fields. The constructor turns the raw scan record into a
 * string, splits it into advertisement fields with DataConvert, and slices the ManufacturerData
 * entry into a manufacturer address, MAC address, state code and pairing code. equals and hashCode
 * both use only MacAddress, so a HashSet or HashMap keeps one entry per MAC.
 */
package com.sydator.homesystem.domain;

import android.bluetooth.BluetoothDevice;

import com.sydator.homesystem.util.DataConvert;

import java.util.HashMap;

public class DevicePairingCodes {
	private BluetoothDevice device;
	private DataConvert dataConvert = new DataConvert();
	private HashMap<String, String> AdvertiseScan_data;
	private String MacAddress;
	private String menufactAddress;
	private String pairingCode;
	private String stateCode;

	public DevicePairingCodes() {

	}

	public DevicePairingCodes(BluetoothDevice device, byte[] scanRecord) {
		this.device = device;
		String scanInfo = dataConvert.byteArrayToString(scanRecord);
		// 解析scan_record数据流
		AdvertiseScan_data = dataConvert.dataAnalysis(dataConvert
				.dataAbtain(scanInfo));
		// 获取ManufacturerData广播值
		String ManufacturerData = AdvertiseScan_data.get("ManufacturerData");
		// ManufacturerData must be present and at least 16 characters long, or get returns null or
		// substring throws; MacAddress is the last 12 of these first 16 characters.
		menufactAddress = ManufacturerData.substring(0, 16);
		MacAddress = ManufacturerData.substring(4, 16);
		// The string length picks the state: 32 gives "11" with the trailing 16 characters as
		// pairingCode, 16 gives "09" with no pairing code, 24 gives "0D" with pairingCode left
		// null, and any other length leaves both null.
		if (ManufacturerData.length() == 32) {
			stateCode = "11";
			pairingCode = ManufacturerData.substring(16,
					ManufacturerData.length());
		} else if (ManufacturerData.length() == 16) {
			stateCode = "09";
			pairingCode = null;
		} else if (ManufacturerData.length() == 24) {
			stateCode = "0D";
		}

	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public String getPairingCode() {
		return pairingCode;
	}

	public void setPairingCode(String pairingCode) {
		this.pairingCode = pairingCode;
	}

	public String getMenufactAddress() {
		return menufactAddress;
	}

	public void setMenufactAddress(String menufactAddress) {
		this.menufactAddress = menufactAddress;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	@Override
	public String toString() {
		// device must be non-null here, so an object built with the no-arg constructor throws
		// until setDevice is called.
		return "Device.getAddress:" + device.getAddress() + "MacAddress:"
				+ MacAddress + "," + "menufactAddress:" + menufactAddress
				+ "," + "pairingCode:" + pairingCode + "," + "stateCode:"
				+ stateCode;

	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		if (obj != null) {
			if (obj instanceof DevicePairingCodes) {
				DevicePairingCodes devicePairingCodes = (DevicePairingCodes) obj;
				// 按 MacAddress 相同原则排除重复的设备
				if (devicePairingCodes.getMacAddress()
						.equals(this.getMacAddress())) {
					isEquals = true;
				}
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// MacAddress must be set before hashing, or this throws.
		return this.MacAddress.hashCode();
	}


}
