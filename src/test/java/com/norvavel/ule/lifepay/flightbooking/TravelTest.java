/*
 * Covers two unrelated parts: the holiday table that FlightApiForHoliday builds from the app's
 * assets, and how BNavigator reacts to events from a BNSubject.
 */
package com.norvavel.ule.lifepay.flightbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.norvavel.ule.lifepay.ule.util.FlightApiForHoliday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The holiday list and the navigator's day/night observer. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {

	@Test
	public void holidaysLoadFromAssetLaterDateWins() {
		// HoliDays is static and keyed by date, so it is emptied first and only what this init
		// loads is counted.
		FlightApiForHoliday.HoliDays.clear();
		FlightApiForHoliday.init(RuntimeEnvironment.getApplication());
		assertEquals(6, FlightApiForHoliday.HoliDays.size());
		assertEquals("春节", FlightApiForHoliday.HoliDays.get("2020-01-25").festival);
		assertEquals("中秋", FlightApiForHoliday.HoliDays.get("2020-10-01").festival);
	}

	@Test
	public void navigatorFollowsDayNightEvents() {
		BNSubject subject = new BNSubject();
		BNavigator navigator = new BNavigator(subject);
		// Events of kind 1 set the map controller's style mode to their value, as 3 and 5 show,
		// and of the values sent only 3 leaves the navigator out of day mode; the kind 0 event
		// changes neither.
		subject.notifyObservers(1, 3, null);
		assertEquals(3, BNMapController.getInstance().getStyleMode());
		assertFalse(navigator.isDayMode());
		subject.notifyObservers(1, 2, null);
		assertTrue(navigator.isDayMode());
		subject.notifyObservers(1, 5, null);
		assertEquals(5, BNMapController.getInstance().getStyleMode());
		assertTrue(navigator.isDayMode());
		subject.notifyObservers(0, 3, null);
		assertEquals(5, BNMapController.getInstance().getStyleMode());
		assertTrue(navigator.isDayMode());
	}
}
