import static org.junit.Assert.*;

import org.junit.Test;

// The calendar arithmetic behind the club screen's date (0 = Sunday).
public class TournamentCalendarTest {

	@Test
	public void leapYearsFollowTheGregorianRule() {
		assertTrue(Tournament.isLeapYear(2004));
		assertTrue(Tournament.isLeapYear(2000));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
		// 400, so it is.
		assertFalse(Tournament.isLeapYear(1900));
		assertFalse(Tournament.isLeapYear(2005));
	}

	@Test
	public void weekdaysOfKnownDates() {
		assertEquals(6, Tournament.getYearStartDay(2005));	// 1 January 2005, a Saturday
		assertEquals(4, Tournament.getWeekday(2005, 8));	// 1 September 2005, a Thursday
		assertEquals(5, Tournament.getWeekday(2024, 2));	// 1 March 2024, after a leap day, a Friday
		assertEquals(1, Tournament.getWeekday(2001, 0));	// 1 January 2001, a Monday
		// Months count from 0, so 8 is September; year 1500 and month 12 both give -1.
		assertEquals(-1, Tournament.getWeekday(1500, 0));
		assertEquals(-1, Tournament.getWeekday(2005, 12));
	}
}
