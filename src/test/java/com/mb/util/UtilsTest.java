/*
 * Checks the date, level and settings helpers in Utils against dates built relative to today. This
 * keeps the results stable whatever day the tests run.
 */
package com.mb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Builds an unpadded "yyyy-M-d" string after adding amount to the given Calendar field.
	 * Calendar months start at 0, hence the + 1.
	 */
	private static String shift(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void stageDaysCountCalendarDays() {
		assertEquals(0, Utils.getShiJianCha(shift(Calendar.DATE, 0)));
		assertEquals(100, Utils.getShiJianCha(shift(Calendar.DATE, 100)));
		// 100 days left: 180 days pregnant, week 26, as the screens compute it
		assertEquals(26, (280 - Utils.getShiJianCha(shift(Calendar.DATE, 100))) / 7 + 1);
		assertEquals(-3, Utils.getShiJianCha(shift(Calendar.DATE, -3)));
		// getShiNianLing counts the days since a past date, so 45 days ago gives 45.
		assertEquals(45, Utils.getShiNianLing(shift(Calendar.DATE, -45)));
	}

	@Test
	public void babyAgeInYearsMonthsDays() throws Exception {
		Map<String, Integer> age = Utils.getDays(shift(Calendar.YEAR, -1));
		assertEquals(1, (int) age.get("year"));
		// Exactly one year back must leave no extra months or days.
		assertEquals(0, (int) age.get("month") + age.get("day"));
		age = Utils.getDays(shift(Calendar.DATE, -3));
		assertEquals(0, (int) age.get("year") + age.get("month"));
		assertEquals(3, (int) age.get("day"));
		try {
			// A birthday one day in the future is expected to throw ParseException rather than
			// return a negative age.
			Utils.getDays(shift(Calendar.DATE, 1));
			throw new AssertionError("a birthday after today means not born yet");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void signInDayIsTheCalendarDay() {
		int now = (int) (System.currentTimeMillis() / 1000);
		// A timestamp taken now is expected to map to day 0 or earlier, and one taken 86400
		// seconds (one day) back maps to 1.
		assertTrue(Utils.getSignDays(now) <= 0);
		assertEquals(1, Utils.getSignDays(now - 86400));
	}

	@Test
	public void levelStartsAtZeroAndExpertNeedsFive() {
		assertEquals(0, Utils.getLV(0));
		assertTrue(Utils.getLV(499) < 5);
		// 500 is the first value at which getLV reaches 5, while 499 stays below it.
		assertEquals(5, Utils.getLV(500));
	}

	@Test
	public void missingSettingsReadEmptyAndColourHasTheDefault() {
		Context ctx = RuntimeEnvironment.getApplication();
		// An unset key reads as the empty string, but "color" has its own fallback value until one
		// is stored.
		assertEquals("", Utils.SharedGet(ctx, "userId"));
		assertEquals("#74D8DA", Utils.SharedGet(ctx, "color"));
		Utils.SharedPut(ctx, "color", "#FF597A");
		assertEquals("#FF597A", Utils.SharedGet(ctx, "color"));
	}
}
