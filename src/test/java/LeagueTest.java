/*
 * Starts in league 0 and checks that the scorers screen holds a single placeholder row before any
 * match. It then plays five weeks, each ending back on the club screen (3), and reads the league
 * table, statistics, cup draw and scorer lists. listRows holds one array per column, each indexed
 * by row, so rows[4][i] is column 4 of club i.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 10: league table, statistics, cup schedule, top scorers.
public class LeagueTest {

	private static String[][] table() throws Exception {
		return (String[][]) Play.get("listRows");
	}

	@Test
	public void showsTablesScheduleAndScorersAfterTheFirstLeagueRound() throws Exception {
		Play.start();
		Play.newGame(0, 10);
		Play.menu(2, 3);
		Play.waitScreen(11);
		assertArrayEquals(new String[]{GameCanvas.texts[297][4]}, Play.rows());
		// After these weeks, column 1 shows 1 for every club, so the table has counted exactly one
		// league round.
		for (int week = 0; week < 5; week++) {
			assertEquals(3, Play.playWeek());
		}
		Tournament tournament = Play.tournament();
		int clubs = tournament.leagues[0].length;
		Play.menu(2, 0);
		Play.waitScreen(6);
		String[][] rows = table();
		assertEquals(clubs, rows[0].length);
		int points = 0;
		for (int i = 0; i < clubs; i++) {
			assertEquals((i + 1) + ". " + tournament.getLeagueTable()[i].name, rows[0][i]);
			assertEquals("1", rows[1][i]);
			assertTrue(i == 0 || Integer.parseInt(rows[4][i]) <= Integer.parseInt(rows[4][i - 1]));
			points += Integer.parseInt(rows[4][i]);
		}
		// A round of n clubs is n/2 games worth 3 points for a win or 1 + 1 for a draw. So 20
		// clubs share between 10 * 2 = 20 and 10 * 3 = 30 points.
		assertTrue(points >= clubs && points <= clubs / 2 * 3);
		Play.press(Play.LEFT_SOFT);
		Play.menu(2, 1);
		Play.waitScreen(32);
		rows = table();
		int scored = 0, conceded = 0;
		for (int i = 0; i < clubs; i++) {
			scored += Integer.parseInt(rows[3][i]);
			conceded += Integer.parseInt(rows[4][i]);
		}
		// Every goal scored by one club is conceded by another, so the two columns have the same
		// total.
		assertEquals(scored, conceded);
		Play.press(Play.LEFT_SOFT);
		Play.menu(2, 2);
		Play.waitScreen(37);
		assertEquals(Play.text(204) + " " + Play.text(218), Play.get("subtitle"));
		assertEquals(32, tournament.getCupDrawLabels().length);
		assertTrue(Play.joined().startsWith(tournament.cupDraw[0].name + " vs. " + tournament.cupDraw[1].name + " "));
		Play.press(Play.LEFT_SOFT);
		Play.menu(2, 3);
		Play.waitScreen(11);
		rows = table();
		assertTrue(rows[0].length > 0 && rows[0][0].startsWith("1. "));
		// Scorers must be listed with the highest goal count first.
		for (int i = 1; i < rows[0].length; i++) {
			assertTrue(Integer.parseInt(rows[1][i]) <= Integer.parseInt(rows[1][i - 1]));
		}
	}
}
