/*
 * Holds one LED light with its BluetoothDevice, MAC address, background value, name, brightness
 * and three visibility flags for its row. Unlike DeviceInfo it is not Serializable, and it keeps
 * Object's toString and equals, so two instances with the same MAC are not equal. Setters store
 * values with no checks.
 */
package com.sydator.homesystem.domain;

import android.bluetooth.BluetoothDevice;

public class SingleLedInfo {
	/**
	 * Kept apart from MacAddress; setting one does not update the other.
	 */
	private BluetoothDevice device;
	private String MacAddress; // LED灯所带的MAC地址String
	private int background;// 背景 int
	private String ledName; // 自定义名称 String
	private int brightness;// 亮度 int
	private boolean pbVisible;// progressbar是否可见boolean
	private boolean lightVisible;// 色环照片透明度boolean
	private boolean swVisible;// switcher是否可见boolean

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
		this.MacAddress = macAddress;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public String getLedName() {
		return ledName;
	}

	public void setLedName(String ledName) {
		this.ledName = ledName;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public boolean getPbVisible() {
		return pbVisible;
	}

	public void setPbVisible(boolean visible) {
		this.pbVisible = visible;
	}

	public boolean getLightVisible() {
		return lightVisible;
	}

	public void setLightVisible(boolean lightVisible) {
		this.lightVisible = lightVisible;
	}

	public boolean getSwVisible() {
		return swVisible;
	}

	public void setSwVisible(boolean swVisible) {
		this.swVisible = swVisible;
	}
}
