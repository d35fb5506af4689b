/*
 * Serializable bean describing one LED light as a list row shows it: a user name, the light's MAC
 * address, a connection code, a brightness value, a background color code and four flags for the
 * row's progress bar, color ring, switcher and checkbox. Setters store what they are given with no
 * checks, so null strings or negative ints are kept as is, and fields never set keep Java defaults
 * (null, 0, false).
 */
package com.sydator.homesystem.domain;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes instances serialized earlier fail to load.
 */
public class DeviceInfo implements Serializable {
	private String ledName; // 自定义名称 String
	private String MacAddress; // LED灯所带的MAC地址String
	private String connectedCode;
	private int brightness; // 亮度 int
	private int backgroung; // itemview 颜色代码 int
	private boolean pbVisible; // progressbar是否可见boolean
	private boolean lightVisible; // 色环照片透明度boolean
	private boolean swVisible; // switcher是否可见 boolean
	private boolean checkable; // checkbox是否可选boolean

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		this.MacAddress = macAddress;
	}

	public String getConnectedCode() {
		return connectedCode;
	}

	public void setConnectedCode(String connectedCode) {
		this.connectedCode = connectedCode;
	}

	public String getLedName() {
		return ledName;
	}

	public void setLedName(String deviceName) {
		this.ledName = deviceName;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getBackgroung() {
		return backgroung;
	}

	public void setBackgroung(int backGroungColor) {
		this.backgroung = backGroungColor;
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

	public boolean getCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	@Override
	public String toString() {
		return "DeviceInfo [ledName=" + ledName + ", MacAddress=" + MacAddress
				+ ", connectedCode=" + connectedCode + ", brightness="
				+ brightness + ", backgroung=" + backgroung + ", pbVisible="
				+ pbVisible + ", lightVisible=" + lightVisible + ", swVisible="
				+ swVisible + "]";
	}

}
