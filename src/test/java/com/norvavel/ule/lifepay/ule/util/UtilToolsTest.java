package com.norvavel.ule.lifepay.ule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilToolsTest {

	/** The countdown spans of the spike screens sit at fixed offsets of these strings. */
	@Test
	public void countdownsHaveTheirFixedLayout() {
		long t = (1 * 3600 + 23 * 60 + 45) * 1000L + 999;
		assertEquals(" 0   1  :  2   3  :  4   5 ", UtilTools.returnTimeForMidAutmnEvent(t));
		assertEquals(" 01  :  23  :  45 ", UtilTools.returnTimeForVIMidAutmnEvent(t));
	}

	/** The saved login and flyer lists go through these; nothing saved must read as an IOException. */
	@Test
	public void objectsSurvivePreferences() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		assertEquals(list, UtilTools.fromString(UtilTools.toString(list)));
		try {
			UtilTools.fromString("");
			fail();
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void amountsAreExact() {
		assertEquals(10.0, String2Double.sub("10.10", "0.1"), 0);
		assertTrue(String2Double.compare("10", "10.00"));
		assertEquals("12.50", UtilTools.formatCurrency("12.5"));
		assertEquals("5.5", UtilTools.getDiscount("55", "100"));
	}
}
