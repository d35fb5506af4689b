package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editable brightness presets turn their text into the byte the light gets. */
@RunWith(RobolectricTestRunner.class)
public class BrightControlFragmentTest {

	@Test
	public void presetTextBecomesItsByte() {
		BrightControlFragment bright = new BrightControlFragment(null);
		assertEquals(5, bright.makeString("5"));
		assertEquals(40, bright.makeString("40"));
		// 200 does not fit a signed byte and is sent as (byte) 200, which is -56.
		assertEquals((byte) 200, bright.makeString("200"));
	}
}
