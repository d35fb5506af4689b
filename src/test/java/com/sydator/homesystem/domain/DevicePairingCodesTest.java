/*
 * Builds advertising records around given manufacturer data and checks the state code, pairing
 * code and addresses DevicePairingCodes reads from them.
 */
package com.sydator.homesystem.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydator.homesystem.util.DataConvert;

import org.junit.Test;

/** A light's state code follows the length of its manufacturer data. */
public class DevicePairingCodesTest {

	private static DevicePairingCodes advertised(String makerData) {
		// The length field counts the data bytes plus the FF type byte: 16 bytes of data give 17,
		// written "11".
		String record = "020106" + String.format("%02XFF", makerData.length() / 2 + 1) + makerData + "0000";
		return new DevicePairingCodes(null, new DataConvert().stringToByteArry(record));
	}

	@Test
	public void waitingLightsCarryTheirPairingCode() {
		DevicePairingCodes light = advertised("4248C4BE84000001" + "0123456789ABCDEF");
		// The state code is that length field, and with 16 data bytes the last eight are the
		// pairing code.
		assertEquals("11", light.getStateCode());
		assertEquals("0123456789ABCDEF", light.getPairingCode());
		assertEquals("4248C4BE84000001", light.getMenufactAddress());
		// The MAC address is the manufacturer address without its first two bytes.
		assertEquals("C4BE84000001", light.getMacAddress());
	}

	@Test
	public void pairedAndOtherLightsCarryNoCode() {
		DevicePairingCodes paired = advertised("4248C4BE84000001");
		assertEquals("09", paired.getStateCode());
		assertNull(paired.getPairingCode());
		DevicePairingCodes other = advertised("4248C4BE8400000112345678");
		// 8 data bytes give "09" and 12 give "0D"; 10 bytes give "0B", which yields no state code.
		assertEquals("0D", other.getStateCode());
		assertNull(other.getPairingCode());
		assertNull(advertised("4248C4BE840000011234").getStateCode());
	}
}
