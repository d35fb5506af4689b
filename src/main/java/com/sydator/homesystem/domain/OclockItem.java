/*
 * Serializable record of one timer entry: a day label, a duration, a color code, time strings for
 * the timer and for when it was set, a switcher state, and the raw bytes before encoding. Every
 * value is stored and returned unchanged.
 */
package com.sydator.homesystem.domain;

import java.io.Serializable;

public class OclockItem implements Serializable {
	// 今天,明天
	private String on_off_time;
	// 持续时间
	private String during_time;
	// 颜色代码 oclock_color
	private int oclock_color;
	private String oclock_time;
	// 设置成功后的系统时间
	private String sys_time;
	// 编码前的数据
	private byte[] oclock_data = new byte[11];

	public String getOn_off_time() {
		return on_off_time;
	}

	public void setOn_off_time(String on_off_time) {
		this.on_off_time = on_off_time;
	}

	public String getDuring_time() {
		return during_time;
	}

	public void setDuring_time(String during_time) {
		this.during_time = during_time;
	}

	public int getOclock_color() {
		return oclock_color;
	}

	public void setOclock_color(int oclock_color) {
		this.oclock_color = oclock_color;
	}

	public String getOclock_time() {
		return oclock_time;
	}

	public void setOclock_time(String oclock_time) {
		this.oclock_time = oclock_time;
	}

	public String getSys_time() {
		return sys_time;
	}

	public void setSys_time(String sys_time) {
		this.sys_time = sys_time;
	}

	// switcher状态
	private boolean switch_state;

	public boolean getSwitch_state() {
		return switch_state;
	}

	public void setSwitch_state(boolean switch_state) {
		this.switch_state = switch_state;
	}

	public byte[] getOclock_data() {
		return oclock_data;
	}

	public void setOclock_data(byte[] oclock_data) {
		this.oclock_data = oclock_data;
	}

	@Override
	public String toString() {
		return "OclockItem [on_off_time=" + on_off_time + ", during_time="
				+ during_time + ", oclock_color=" + oclock_color
				+ ", oclock_time=" + oclock_time + ", sys_time=" + sys_time
				+ ", switch_state=" + switch_state + "]";
	}

}
