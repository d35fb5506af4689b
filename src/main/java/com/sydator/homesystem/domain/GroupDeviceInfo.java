/*
 * Serializable bean for a named group of lights: its members are listed as MAC address strings in
 * macGroup, alongside a shared brightness, background color code, a time string, a switcher state
 * and a checkbox flag. Setters store values unchecked, and fields never set keep Java defaults.
 */
package com.sydator.homesystem.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupDeviceInfo implements Serializable {
	private String GroupName; // 自定义名称 String
	private ArrayList<String> macGroup;
	private int brightness; // 亮度 int
	private int backgroung; // itemview 颜色代码 int
	private String currentTime;
	private boolean swState; // switcher状态boolean
	private boolean checkable; // checkbox是否可选boolean

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		this.GroupName = groupName;
	}

	public ArrayList<String> getMacGroup() {
		return macGroup;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list, or to the one
	 * getMacGroup returns, change this group; the list stays null until set.
	 */
	public void setMacGroup(ArrayList<String> macAddressGroup) {
		this.macGroup = macAddressGroup;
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

	public boolean getSwState() {
		return swState;
	}

	public void setSwState(boolean swState) {
		this.swState = swState;
	}

	public boolean getCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	@Override
	public String toString() {
		return "GroupDeviceInfo [GroupName=" + GroupName + ", macAddressGroup="
				+ macGroup + ", brightness=" + brightness + ", backgroung="
				+ backgroung + ", currentTime=" + currentTime + ", swState="
				+ swState + ", checkable=" + checkable + "]";
	}

}
