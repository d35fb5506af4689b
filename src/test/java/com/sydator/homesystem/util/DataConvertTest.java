package com.sydator.homesystem.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

/** The conversions that pairing, scan records and strobe frames rest on. */
public class DataConvertTest {

	private final DataConvert convert = new DataConvert();

	@Test
	public void pairIdIsTheDigitwiseXorOfMakerAddressAndCode() {
		assertEquals("436b81d90dabcdee", convert.calcPairID("4248C4BE84000001", "0123456789ABCDEF"));
	}

	@Test
	public void hexTextAndBytesConvertBothWays() {
		assertArrayEquals(new byte[] { 0x0e, 0x08, (byte) 0xFF, 0x00 }, convert.stringToByteArry("0e08FF00"));
		assertEquals("0B00FF", convert.byteArrayToString(new byte[] { 0x0B, 0, -1 }));
		assertNull(convert.byteArrayToString(new byte[0]));
		assertNull(convert.byteArrayToString(null));
		assertEquals("C3:B2:A1", convert.reverseSort("A1B2C3"));
	}

	@Test
	public void levelsRoundToTensAndPackIntoNibbles() {
		assertEquals(10, convert.aboutFF(14));
		assertEquals(20, convert.aboutFF(15));
		assertEquals(0, convert.aboutFF(4));
		assertEquals(-60, convert.aboutFF(-64));
		assertEquals((byte) 0xA3, convert.two4BitToByte(3, 10));
		assertEquals((byte) 0x0F, convert.two4BitToByte(15, 0));
	}

	@Test
	public void scanRecordsSplitIntoTypedFieldsUpToAZeroLength() {
		String record = "020106" + "0A09426F7567685F4C4544" + "05FF42480102" + "020A01" + "00" + "0301AAAA";
		assertEquals(Arrays.asList("0106", "09426F7567685F4C4544", "FF42480102", "0A01"),
				convert.dataAbtain(record));
		HashMap<String, String> fields = convert.dataAnalysis(convert.dataAbtain(record));
		assertEquals("06", fields.get("BluetoothbType"));
		assertEquals("426F7567685F4C4544", fields.get("LocalName"));
		assertEquals("42480102", fields.get("ManufacturerData"));
		assertEquals("01", fields.get("TxPowerLevel"));
		assertEquals(4, fields.size());
		// Lower-case type codes are not read; a repeated type keeps its last value.
		fields = convert.dataAnalysis(convert.dataAbtain("020a01" + "03FF0102" + "03FF0304"));
		assertEquals("0304", fields.get("ManufacturerData"));
		assertEquals(1, fields.size());
	}
}
