/*
 * Plays a season week by week through the UI: four pre-season friendlies that each pay a gate and
 * charge wages, the first league round with its results list, a cup round with its 32-row results,
 * then a forced negative balance that ends in dismissal.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 16: pre-season friendlies, the next league fixture, cup rounds on their weeks, money each week,
// round and cup results, being fired when the money runs out.
public class WeekTest {

	@Test
	public void playsFriendliesLeagueAndCupWeeksUntilTheMoneyRunsOut() throws Exception {
		Play.start();
		Play.newGame(1, 8);
		Tournament tournament = Play.tournament();
		Squad club = Tournament.myTeam;
		int clubs = tournament.leagues[1].length;
		for (int week = 0; week < 4; week++) {
			assertTrue(tournament.statusText.startsWith(GameCanvas.texts[297][3] + club.name));
			assertEquals(GameCanvas.texts[39][1], Play.rows()[2]);
			int money = tournament.money;
			// Gate falls with table position, using integer division: 16 clubs in 4th give 12 * 35
			// / 16 = 26.
			int gate = (clubs - tournament.getLeaguePosition()) * 35 / clubs;
			assertEquals(3, Play.playWeek());
			assertEquals(money + gate - club.rating() / 10, tournament.money);
		}
		// After the four friendlies the status announces round 1 of 2 * clubs - 2.
		assertTrue(tournament.statusText.startsWith(Play.text(123) + " 1 " + Play.text(202) + " " + (2 * clubs - 2) + ": "));
		assertTrue(tournament.statusText.indexOf(club.name) > 0);
		assertEquals(GameCanvas.texts[39][0], Play.rows()[2]);
		Play.kickOff();
		Play.skipToEnd();
		Play.choose(1);
		Play.waitScreen(40);
		// One results row per match: half the clubs.
		assertEquals(clubs / 2, Play.rows().length);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(23);
		Play.choose(3);
		Play.waitScreen(3);
		assertTrue(Tournament.cupWeek);
		assertTrue(tournament.statusText.startsWith(Play.text(122) + " " + Play.text(218) + ": "));
		assertEquals(Play.text(122), Play.rows()[2]);
		Play.kickOff();
		Play.skipToEnd();
		Play.choose(2);
		Play.waitScreen(41);
		assertEquals(32, Play.rows().length);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(23);
		Play.choose(3);
		Play.waitScreen(3);
		assertFalse(Tournament.cupWeek);
		assertEquals(1, tournament.roundNumber);
		// With the balance forced below zero, the next week goes to screen 54 and shows the
		// dismissal text.
		tournament.money = -200;
		assertEquals(54, Play.playWeek());
		assertEquals(GameCanvas.texts[296][2], Play.joined());
		Play.press(Play.SELECT);
		Play.waitScreen(2);
	}
}
