/*
 * Checks DateFactory's field extraction, the starts and ends of weeks, quarters and months across
 * a year boundary and a leap year, day counts, and the parsing of date-time text with and without
 * a time part.
 */
package com.valtavan.common;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;

import org.junit.Test;

public class DateFactoryTest {
	@Test
	public void fieldsAndPeriods() {
		DateFactory df = DateFactory.get();
		Timestamp t = Timestamp.valueOf("2024-12-31 13:45:10.250");
		assertEquals(12, df.month(t));
		assertEquals(31, df.day(t));
		// Weekdays count from Sunday as 1, so a Tuesday gives 3.
		assertEquals(3, df.week(t)); // a Tuesday
		assertEquals(13, df.hour(t));
		assertEquals(250, df.millisecond(t));

		// The week around New Year stays one week, Sunday to Saturday.
		assertEquals(Date.valueOf("2024-12-29"), df.weekBegin(t));
		assertEquals(Date.valueOf("2025-01-04"), df.weekEnd(t));
		// December 31 lies in the fourth quarter, which begins on October 1.
		assertEquals(Date.valueOf("2024-10-01"), df.quaterBegin(t));
		// January 31 gives the end of the first quarter, March 31.
		assertEquals(Date.valueOf("2024-03-31"), df.quaterEnd(Date.valueOf("2024-01-31")));
		assertEquals(Date.valueOf("2024-02-29"), df.monthEnd(Date.valueOf("2024-02-10")));

		assertEquals(29, df.daysInMonth(Date.valueOf("2024-02-10")));
		assertEquals(366, df.daysInYear(2024));
		assertEquals(365, df.daysInYear(Date.valueOf("2023-06-01")));
		// 2023 has no February 29, so one year back from it falls to February 28.
		assertEquals(Date.valueOf("2023-02-28"), df.lastYear(Date.valueOf("2024-02-29")));
	}

	@Test
	public void parseDateTimeTakesBothForms() throws Exception {
		assertEquals(Timestamp.valueOf("2024-01-05 09:30:00"), DateFactory.parseDateTime("2024-01-05 09:30:00"));
		assertEquals(Timestamp.valueOf("2024-01-05 00:00:00"), DateFactory.parseDateTime("2024-01-05"));
		try {
			// Hour 25 raises ParseException instead of rolling over into the next day.
			DateFactory.parseDateTime("2024-01-05 25:00:00");
			fail();
		} catch (ParseException e) {
		}
	}
}
